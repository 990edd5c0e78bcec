package unnamed;

/**
 * Part of the legacy Play billing stand-in (see BillingHelper): the items owned. The stand-in never
 * reports one.
 */
public class Inventory {
}
