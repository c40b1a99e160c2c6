package com.galmebex.merchant.dao.model

/** The error body the API sends; ApiError already reads its keys. */
typealias ErrorResponse = ApiError
