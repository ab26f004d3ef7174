// Stand-in for the host platform: a semantic version.
package com.intellij.util.text;

public final class SemVer {
  private final int myMajor, myMinor, myPatch;

  /**
   * raw is ignored here; the host's SemVer keeps it as its raw version.
   */
  public SemVer(String raw, int major, int minor, int patch) { myMajor = major; myMinor = minor; myPatch = patch; }

  public int getMajor() { return myMajor; }

  public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
    if (myMajor != major) return myMajor > major;
    if (myMinor != minor) return myMinor > minor;
    return myPatch >= patch;
  }

  /** "v20.19.0" or "20.19.0". */
  public static SemVer parseFromText(String text) {
    String[] parts = text.trim().replaceFirst("^v", "").split("[.-]");
    try { return new SemVer(text, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])); }
    catch (RuntimeException e) { return null; }
  }
}
