package com.tornetra.animal_elimination.common

/**
 * Backend addresses. Everything lies under the base URL, the system property [BASE_URL_PROPERTY]
 * (runs and tests point it at the loopback stub backend), read on every use.
 */
object UrlConfig {
    const val BASE_URL_PROPERTY = "app.baseUrl"
    private const val DEFAULT_BASE_URL = "http://localhost:8080"

    val instance: UrlConfig
        get() = this

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trimEnd('/')

    val policyUrl: String
        get() = "$baseUrl/pages/policy.html"

    val agreementUrl: String
        get() = "$baseUrl/pages/agreement.html"

    // 审核页
    val examineUrl: String
        get() = "$baseUrl/pages/examine.html"

    val sensorsUrl: String
        get() = "$baseUrl/sa"
}
