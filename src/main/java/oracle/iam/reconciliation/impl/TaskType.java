/*
 * Names the two task kinds, BATCH and EVENT.
 */
package oracle.iam.reconciliation.impl;

public enum TaskType
{
    BATCH, EVENT;
}
