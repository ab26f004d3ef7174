// Stand-in for the host platform: a sequence of bytes (a file's first bytes).
package com.intellij.openapi.util.io;

public final class ByteSequence {
  private final byte[] myBytes;

  public ByteSequence(byte[] bytes) { myBytes = bytes; }

  public int length() { return myBytes.length; }

  public byte byteAt(int index) { return myBytes[index]; }
}
