package eu.midefen.mutationen.app;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
