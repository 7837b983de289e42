package com.ralvenex.unite.library.accessor;

/**
 * Exceptions related to the {@link Accessor}.
 */
public class AccessorException extends Exception {

  /**
   * The exception is Serializable, and this id marks the serialized class version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor
   * @param throwable the origin of the exception
   */
  public AccessorException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Constructor
   * @param message the detail message
   */
  public AccessorException(String message) {
    super(message);
  }
}
