package unnamed;

/**
 * Part of the legacy Play billing stand-in (see BillingHelper): one purchase. The stand-in never
 * makes one.
 */
public class Purchase {
}
