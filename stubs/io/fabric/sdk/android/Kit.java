package io.fabric.sdk.android;

/** Stand-in for Fabric's kit: a crash-reporting service that Fabric starts. */
public abstract class Kit {
}
