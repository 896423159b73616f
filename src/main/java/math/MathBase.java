package math;

/**
 * Empty base of the math helpers (IntMath); it holds no members.
 */
abstract class MathBase {
}
