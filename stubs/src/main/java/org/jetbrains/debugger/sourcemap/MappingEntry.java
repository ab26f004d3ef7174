// Stand-in for the script-debugger library: one mapping of a source map (0-based lines and columns).
package org.jetbrains.debugger.sourcemap;

public interface MappingEntry {
  int getGeneratedLine();

  int getGeneratedColumn();

  int getSourceLine();

  int getSourceColumn();

  /** The index of its source in the map's sources, -1 for none. */
  int getSource();

  String getName();

  /** The mapping after this one in generated order, null for the last. */
  MappingEntry getNextGenerated();
}
