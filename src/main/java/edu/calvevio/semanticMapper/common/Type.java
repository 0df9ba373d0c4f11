package edu.calvevio.semanticMapper.common;

/**
 * The kind of a data type: simple or complex
 *
 */
public enum Type
{
  /**
   * Returned by getType so callers can tell the kinds apart without instanceof.
   */
  SIMPLE, COMPLEX
}
