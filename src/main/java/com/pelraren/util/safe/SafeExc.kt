/*
 * Wraps lambdas in try/catch so that any Throwable, not only Exception, stops at the call site.
 * funcWithReturn turns a failure into a fallback value. func passes the error to optional
 * callbacks without logging it. funcThrowLog prints the stack trace before calling those
 * callbacks, and the shorter overloads pass null callbacks.
 */
package com.pelraren.util.safe

object SafeExc {
    fun <T> funcWithReturn(
        func: () -> T,
        errorParams: T? = null
    ): T? {
        // Returns the lambda's result, or errorParams (null by default) after printing the trace;
        // a lambda that returns null looks the same as a failure.
        return try {
            func.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
            errorParams
        } catch (t: Throwable) {
            t.printStackTrace()
            errorParams
        }
    }
    fun <T> funcWithReturn(func: () -> T): T? {
        return funcWithReturn(func,null)
    }

    fun func(
        func: () -> Unit,
        exceptionFunc: (((e: Exception) -> Unit))? = null,
        throwableFunc: (((t: Throwable) -> Unit))? = null,
    ) {
        // Exception is caught first, so exceptionFunc receives Exceptions and throwableFunc only
        // Errors and other non-Exception throwables; with no callback the failure is dropped
        // silently.
        try {
            func.invoke()
        } catch (e: Exception) {
            exceptionFunc?.invoke(e)
        } catch (t: Throwable) {
            throwableFunc?.invoke(t)
        }
    }

    fun func(
        func: () -> Unit,
    ) {
        func(func,null,null)
    }
    fun func(
        func: () -> Unit,
        exceptionFunc: (((e: Exception) -> Unit))?,
    ) {
        func(func,exceptionFunc,null)
    }


    fun funcThrowLog(
        func: () -> Unit,
        exceptionFunc: (((e: Exception) -> Unit))? = null,
        throwableFunc: (((t: Throwable) -> Unit))? = null,
    ) {
        try {
            func.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
            exceptionFunc?.invoke(e)
        } catch (t: Throwable) {
            t.printStackTrace()
            throwableFunc?.invoke(t)
        }
    }

    fun funcThrowLog(
        func: () -> Unit,
    ) {
        funcThrowLog(func,null,null)
    }
    fun funcThrowLog(
        func: () -> Unit,
        exceptionFunc: (((e: Exception) -> Unit))?,
    ) {
        funcThrowLog(func,exceptionFunc,null)
    }


}
