/*
 * A flag that starts active; deactivate turns it off, and no method here turns it back on.
 */
package com.valsalia.pdf;

public class ActivatableFlag {

    protected boolean active = true;

    public void deactivate() {

        this.active = false;
    }
}
