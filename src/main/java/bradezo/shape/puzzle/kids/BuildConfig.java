package bradezo.shape.puzzle.kids;

public final class BuildConfig {
  /** Value True when debug and False when release  */
  public static final boolean DEBUG = false;
}
