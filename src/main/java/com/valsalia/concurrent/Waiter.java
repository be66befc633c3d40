/*
 * A waiting thread's state plus a next link for Semaphore's queue.
 */
package com.valsalia.concurrent;

class Waiter extends com.valsalia.concurrent.WaitState {
    Waiter next = null;
}
