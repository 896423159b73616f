package helper;

/**
 * Navigation drawer helper. HoldingGraphActivity only declares a field of this type and never
 * calls it, so it has no members.
 */
public class DrawerHelper {
}
