package com.ralvenex.application;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper for writing a block of data into a Parcel preceded by its size, so that a reader can
 * skip any data of the block it did not read.
 *
 * <p>Writers call startWriteParcel() before and endWriteParcel() after writing the block; readers
 * call startReadParcel() before and endReadParcel() after reading it. hasMoreData() tells whether
 * the block still contains unread data.
 */
public class ParcelHelper {
  /**
   * Only one write and one read can be open at a time; a second start before end is rejected.
   */
  private Parcel mWriteParcel;
  private Parcel mReadParcel;
  private int mDataPosition;
  private int mDataSize;

  /** Start the write of the Parcel objects and their data to the Parcel. */
  public void startWriteParcel(Parcel parcel) {
    // check that start() has not been called more than once before end()
    if (mWriteParcel != null) {
      Trace.error("Previous Parcel write was not ended - aborting");
      return;
    }

    // set references and reserve room for the size written at the end
    mWriteParcel = parcel;
    mDataPosition = parcel.dataPosition();
    // Placeholder for the block size, overwritten in endWriteParcel.
    parcel.writeInt(0);
  }

  /** End the write of the Parcel objects and their data to the Parcel. */
  public void endWriteParcel(Parcel parcel) {
    // check that end() is called after start()
    if (mWriteParcel == null) {
      Trace.error("Parcel write has not been started - aborting");
      return;
    }
    if (parcel != mWriteParcel) {
      Trace.error("Trying to end another Parcel write than was started - aborting");
      // A mismatched parcel clears the open write so a new start is accepted, but no size is
      // written.
      mWriteParcel = null;
      return;
    }

    // write the size of the block at its start, then return to its end
    int dataPosition = parcel.dataPosition();
    // The size includes the 4-byte size field: a start at 100 and an end at 124 give 24, of which
    // 20 bytes are data.
    int dataSize = dataPosition - mDataPosition;
    parcel.setDataPosition(mDataPosition);
    parcel.writeInt(dataSize);
    // Return to the block end so later writes follow the block.
    parcel.setDataPosition(mDataPosition + dataSize);

    // make ready for next write
    mWriteParcel = null;
  }

  /** Start the read of the Parcel objects and their data from the Parcel. */
  public void startReadParcel(Parcel parcel) {
    // check that start() has not been called more than once before end()
    if (mReadParcel != null) {
      Trace.error("Previous Parcel read was not ended - aborting");
      return;
    }

    // set references and read the data position and size of the block
    mReadParcel = parcel;
    mDataPosition = parcel.dataPosition();
    // The size read includes its own 4 bytes, so mDataPosition + mDataSize is the block end.
    mDataSize = parcel.readInt();
  }

  /** End the read of the Parcel objects and their data from the Parcel. */
  public void endReadParcel(Parcel parcel) {
    // check that end() is called after start()
    if (mReadParcel == null) {
      Trace.error("Parcel read has not been started - aborting");
      return;
    }
    if (parcel != mReadParcel) {
      Trace.error("Trying to end another Parcel read than was started - aborting");
      mReadParcel = null;
      return;
    }

    // move the data position over all unread data
    int endPosition = mDataPosition + mDataSize;
    // Only moves forward; a reader already at or past the end stays where it is.
    if (endPosition > parcel.dataPosition()) {
      parcel.setDataPosition(endPosition);
    }

    // make ready for next read
    mReadParcel = null;
  }

  /** Check if the Parcel read has more data to read. */
  public boolean hasMoreData(Parcel parcel) {
    // check that start() has been called
    if (mReadParcel == null) {
      Trace.error("Parcel read has not been started - aborting");
      return false;
    }
    if (parcel != mReadParcel) {
      Trace.error("Trying to check another Parcel than was started - aborting");
      mReadParcel = null;
      return false;
    }

    // check the remaining size of the Parcel that was started
    int endPosition = mDataPosition + mDataSize;
    // In the write example, positions 104 to 123 still hold block data.
    return (parcel.dataPosition() < endPosition);
  }

  /**
   * Lets writeToParcel receive the ParcelHelper used to wrap its data in a size-prefixed block.
   */
  public interface ExtendedParcelable extends Parcelable {
    void writeToParcel(Parcel dest, int flags, ParcelHelper parcelHelper);
  }
}
