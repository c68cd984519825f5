/*
 * The constant order fixes the codes sent, so reordering or inserting constants changes what is
 * reported.
 */
package app.pay.google;

/**
 * Outcome of a Google Play purchase step, reported in PerfTag 57. PerfTag.setStatus turns the
 * declaration position into the StatusCode sent: success 0, fail 1, cancel 2.
 */
public enum Status
{
    success,
    fail,
    /** Position 2 is sent as 0; no step reports it. */
    pending,
    cancel
}
