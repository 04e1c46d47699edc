/*
 * Empty class; the I/O and main-thread scheduler factories each require a non-null instance.
 */
package net.zalmevex.android.di;

public final class SchedulerModule {

}
