/*
 * Lists the kinds of value a control can hold and maps two separate string vocabularies onto them:
 * control type names through resolveType, and data field types through dataFieldToDataType. Both
 * mappings fall back to TEXT for any string they do not recognise.
 */
package com.solrafen.snappii.config.controls

enum class DataType {
    TEXT,
    NUMBER,
    EMAIL,
    PASSWORD,
    DATETIME,
    DATE,
    TIME,
    FULL_TIME,
    BOOLEAN,
    DATASOURCE,
    CURRENCY,
    WEB_SITE,
    PHONE,
    CUSTOM,
    SSN,
    ZIP;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "email address" gives EMAIL while "Email" or
         * "email" gives TEXT.
         */
        @JvmStatic
        fun resolveType(stringType: String): DataType {
            // This TEXT default is kept whenever no branch matches; BOOLEAN and DATASOURCE have no
            // branch, so this method never returns them.
            var type = TEXT
            if (stringType == "text") {
                type = TEXT
            } else if (stringType == "number") {
                type = NUMBER
            } else if (stringType == "email address") {
                type = EMAIL
            } else if (stringType == "password") {
                type = PASSWORD
            } else if (stringType == "date") {
                type = DATE
            } else if (stringType == "time") {
                type = TIME
            } else if (stringType == "datetime") {
                type = DATETIME
            } else if (stringType == "fulltime") {
                type = FULL_TIME
            } else if (stringType == "currency") {
                type = CURRENCY
            } else if (stringType == "web site") {
                type = WEB_SITE
            } else if (stringType == "phone number") {
                type = PHONE
            } else if (stringType == "custom") {
                type = CUSTOM
            } else if (stringType == "ssn") {
                type = SSN
            } else if (stringType == "zip") {
                type = ZIP
            }
            return type
        }

        /**
         * Uses a different vocabulary from resolveType: here "numeric" gives NUMBER, while
         * "number" falls through to TEXT, and "boolean" is recognised only in this method.
         */
        @JvmStatic
        fun dataFieldToDataType(fieldType: String): DataType {
            return when(fieldType) {
                "numeric" -> {
                    NUMBER
                }
                "date" -> {
                    DATE
                }
                "time" -> {
                    TIME
                }
                "boolean" -> {
                    BOOLEAN
                }
                "datetime" -> {
                    DATETIME
                }
                else -> {
                    // Any other field type becomes TEXT, including "number" and "currency".
                    TEXT
                }
            }
        }
    }
}
