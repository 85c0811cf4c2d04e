/*
 * Suspending helpers run a block on the IO or Main dispatcher and wait for it; the block's result
 * is discarded, so both return Unit.
 */
package com.valvolio.xtvmanager.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface IFCoroutine {
    suspend fun <T : Any> io(block: suspend CoroutineScope.() -> T) {
        withContext(Dispatchers.IO) {
            block.invoke(this)
        }
    }

    suspend fun <T : Any> main(block: suspend CoroutineScope.() -> T) {
        withContext(Dispatchers.Main) {
            block.invoke(this)
        }
    }
}
