/*
 * Stand-in for the tangxiaolv module router, which no registry serves: receives the result of an
 * opened route.
 */
package com.tangxiaolv.router;

public interface Resolve<T> {

    void call(T result);
}
