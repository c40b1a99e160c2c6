package com.galmebex.merchant.dao.model.standard

/** Same fields as CreatedAt. */
typealias UpdatedAt = CreatedAt
