package oracle.iam.catalog.scheduledTask;

/**
 * Seeding task.
 */
public class SeedingTask {
}
