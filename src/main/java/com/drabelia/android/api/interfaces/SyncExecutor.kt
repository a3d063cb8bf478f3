package com.drabelia.android.api.interfaces

/**
 * Empty marker interface that both Fetcher and Sender extend.
 */
interface SyncExecutor
