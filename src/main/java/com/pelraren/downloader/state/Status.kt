/*
 * Download task states; tests see UNKNOWN before start, RUNNING after start, COMPLETED once
 * finished.
 */
package com.pelraren.downloader.state

enum class Status {
    COMPLETED, UNKNOWN, CANCEL, PENDING, RUNNING
}
