/*
 * Stand-in for the tangxiaolv module router, which no registry serves: the pending result of an
 * opened route, handed to the Resolve given to call.
 */
package com.tangxiaolv.router.operators;

import com.tangxiaolv.router.Resolve;

public abstract class CPromise {

    public abstract <T> void call(Resolve<T> resolve);
}
