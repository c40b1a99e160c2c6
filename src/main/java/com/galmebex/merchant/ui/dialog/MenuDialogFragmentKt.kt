package com.galmebex.merchant.ui.dialog
