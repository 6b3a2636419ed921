// Stand-in for Fabric's crash-reporting SDK, which cannot be had here: a kit to hand to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
