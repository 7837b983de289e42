/*
 * Holds an address of the form subaddress@destination/resource:port?extension and converts it to
 * and from that text and to and from an Android Parcel. parse creates an empty instance and lets
 * fromString fill the fields from a regular-expression match. appendTo writes the fields back in
 * the same order and percent-escapes '@' and '%' in the subaddress and extension, so the
 * Uri.decode calls in fromString restore them. A resource port of 0 means no port throughout: it
 * is neither printed nor parcelled. The parcel holds the destination, then a bitmask of the
 * optional fields present, then those fields in bit order.
 */
package com.ralvenex.unitecommon.elements;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniteAddress implements ParcelHelper.ExtendedParcelable {
	/**
	 * Compiled on the first fromString call and then shared by every instance.
	 */
	private static Pattern	sSplitAddressPattern;
	
	private static final String UNITE_BROADCAST_SUBADDRESS = "unite_broadcast";
	
	protected				UniteAddress() {
	}

	public					UniteAddress(String destination, int resourcePort) {
		mDestination = destination;
		mResourcePort = resourcePort;
	}

	public					UniteAddress(String destination, String resourceName) {
		mDestination = destination;
		mResourceName = resourceName;
	}

	public					UniteAddress(String subaddress, String destination, int resourcePort) {
		mSubaddress = subaddress;
		mDestination = destination;
		mResourcePort = resourcePort;
	}

	public					UniteAddress(String subaddress, String destination, String resourceName) {
		mSubaddress = subaddress;
		mDestination = destination;
		mResourceName = resourceName;
	}
	
	public void				setExtension(String extension) {
		mExtension = extension;
	}
	
	/**
	 * appendTo escapes the subaddress, so an '@' inside the MAC value cannot end the subaddress
	 * early in the printed form.
	 */
	public void				setMacSubaddress(String mac) {
		mSubaddress = "MAC:" + mac;
	}

    public void             setCallIdSubaddress(String callId) {
        mSubaddress = callId;
    }

	public boolean			hasSubaddress() {
		return (mSubaddress != null);
	}
	
	public boolean			hasBroadcastSubaddress() {
		return UNITE_BROADCAST_SUBADDRESS.equals(mSubaddress);
	}
	
	public String			getSubaddress() {
		return mSubaddress;
	}
	
	public boolean			hasBroadcastResource() {
		return "*".equals(mResourceName);
	}
	
	static public UniteAddress		parse(String uniteAddressString) throws UniteFormatException {
		UniteAddress address = new UniteAddress();
		address.fromString(uniteAddressString);
		
		return address;
	}
	
	protected void			fromString(String uniteAddressString) throws UniteFormatException {

		// Groups: 1 is the text before '@', 2 the destination up to '/' or '?', 3 a word or '*', 4
		// the digits after ':', 5 the text after '?'. Example: "a%40b@host/res:7?x" gives
		// subaddress "a@b", destination "host", resource "res", port 7, extension "x". A port
		// needs the slash, so "host:7" becomes destination "host:7" with no port.
		if (sSplitAddressPattern == null)
			sSplitAddressPattern = Pattern.compile("\\s*?(?:([^@]+?)@)?([^/\\?]+?)(?:/(\\w+?|\\*)?(?:\\:(\\d+?))?)?(?:\\?([^@]+?))?");
		
		Matcher m = sSplitAddressPattern.matcher(uniteAddressString);
		
		// matches() requires the entire string to fit, so trailing unexpected text rejects the
		// address instead of being ignored.
		if (!m.matches())
			throw new UniteFormatException("Invalid address:" + uniteAddressString);
		
		mSubaddress = Uri.decode(m.group(1));
		mDestination = m.group(2);
		mResourceName = m.group(3);
		
		String ports = m.group(4);
		
		if (ports != null) {
			try {
				// Digit strings too large for an int also throw NumberFormatException here and are
				// reported as an invalid port.
				mResourcePort = Integer.parseInt(ports);
			} catch (NumberFormatException e) {
				throw new UniteFormatException("Invalid resource port " + ports);
			}
		}
		
		mExtension = Uri.decode(m.group(5));
	}
	
	/**
	 * Escapes only '@' and '%': '@' would otherwise split the subaddress, and '%' would otherwise
	 * be misread by Uri.decode as the start of an escape.
	 */
	static private void		appendElementEscapedTo(Appendable s, String e) throws IOException {
		if (e == null)
			return;
		
		int l = e.length();

		for (int i = 0; i < l; ++i) {
			char c = e.charAt(i);
			
			if ('@' == c)
				s.append("%40");
			else if ('%' == c)
				s.append("%25");
			else
				s.append(c);
		}
		
	}
	
	public void		appendTo(Appendable s) throws IOException {
		if (mSubaddress != null) {
			appendElementEscapedTo(s, mSubaddress);
			s.append('@');
		}
		
		s.append(mDestination);
		
		// The slash is written only when a name or a nonzero port follows, matching the optional
		// group in the parse pattern.
		if (mResourceName != null || mResourcePort != 0)
			s.append('/');
		
		if (mResourceName != null)
			s.append(mResourceName);
		
		if (mResourcePort != 0) {
			s.append(':');
			s.append(Integer.toString(mResourcePort));
		}
		
		if (mExtension != null) {
			s.append('?');
			appendElementEscapedTo(s, mExtension);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder	sb = new StringBuilder();
		
		try {
			appendTo(sb);
		} catch (IOException e) {
			//		ignorable
		}
		
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
		// Uses only the destination and the port; equals also requires both to match, so equal
		// addresses always hash alike.
		return mDestination.hashCode() + mResourcePort;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		
		boolean login = o instanceof UniteAddress;
		
		if (login) {
			UniteAddress vs = UniteAddress.class.cast(o);
			
			login = mDestination.equals(vs.mDestination);
			
			if (login)
				login = (mSubaddress != null) 
						? mSubaddress.equals(vs.mSubaddress)
						: (vs.mSubaddress == null);
			
			if (login)
				login = (mResourceName != null) 
						? mResourceName.equals(vs.mResourceName)
						: (vs.mResourceName == null);
	
						if (login)
				login = (mResourcePort == vs.mResourcePort);
			
			if (login)
				login = (mExtension != null)
						? mExtension.equals(vs.mExtension)
						: (vs.mExtension == null);
		}
		
		return login;
	}
	
	private String	 		mSubaddress;
	private String			mDestination;
	private String			mResourceName;
	private int				mResourcePort;
	private String			mExtension;
	
	// extended parcelable
	public static final Parcelable.Creator<UniteAddress> CREATOR =
	new Parcelable.Creator<UniteAddress>() {
		public UniteAddress createFromParcel(Parcel in) {
			try {
				// An empty destination makes the constructor throw, and this creator then returns
				// null instead of an address.
				return new UniteAddress(in, new ParcelHelper());
			}
			catch (UniteFormatException e) {
			}
			
			return null;
		}

		public UniteAddress[] newArray(int size) {
			return new UniteAddress[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Must read in exactly the order writeToParcel writes: destination, bitmask, then the optional
	 * fields by ascending bit.
	 */
	protected UniteAddress(Parcel in, ParcelHelper helper) throws UniteFormatException {
		int optionalBits;
	
		helper.startReadParcel(in);
		
		try {
			mDestination = in.readString();
			
			if ("".equals(mDestination))
				throw new UniteFormatException("No destination set");
			
			optionalBits = in.readInt();
			
			if ((optionalBits & PARCEL_OPTIONAL_SUBADDRESS_BIT) != 0)
				mSubaddress = in.readString();
			
			if ((optionalBits & PARCEL_OPTIONAL_RESOURCE_NAME_BIT) != 0)
				mResourceName = in.readString();
			
			if ((optionalBits & PARCEL_OPTIONAL_RESOURCE_PORT_BIT) != 0)
				mResourcePort = in.readInt();
			
			if ((optionalBits & PARCEL_OPTIONAL_EXTENSION_BIT) != 0)
				mExtension = in.readString();
		} finally {
			// Runs even when the empty-destination check throws, so the helper's read bracket is
			// always closed.
			helper.endReadParcel(in);
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		writeToParcel(out, flags, new ParcelHelper());
	}

	public void writeToParcel(Parcel out, int flags, ParcelHelper helper) {
		int optionalBits;
	
		helper.startWriteParcel(out);
	
		out.writeString(mDestination);

		optionalBits = 0;
		if (mSubaddress != null)
			optionalBits |= PARCEL_OPTIONAL_SUBADDRESS_BIT;
		if (mResourceName != null)
			optionalBits |= PARCEL_OPTIONAL_RESOURCE_NAME_BIT;
		// Port 0 counts as absent, so an address with port 0 comes back from a parcel with port 0
		// again.
		if (mResourcePort != 0)
			optionalBits |= PARCEL_OPTIONAL_RESOURCE_PORT_BIT;
		if (mExtension != null)
			optionalBits |= PARCEL_OPTIONAL_EXTENSION_BIT;	
			
		out.writeInt(optionalBits);
		
		if (mSubaddress != null)
			out.writeString(mSubaddress);
		
		if (mResourceName != null)
			out.writeString(mResourceName);
		
		if (mResourcePort != 0)
			out.writeInt(mResourcePort);
		
		if (mExtension != null)
			out.writeString(mExtension);
		
		helper.endWriteParcel(out);
	}
	
	
	// Replaces the resource name only when it currently equals oldResourceName
	public void tempReplaceResource(String oldResourceName, String newResourceName) {
		// A null old name never matches, so this call cannot replace a missing resource name.
		if (oldResourceName != null)
			if (oldResourceName.equals(mResourceName))
				mResourceName = newResourceName;
	}
	
   	// parcel bits
	private static final int PARCEL_OPTIONAL_SUBADDRESS_BIT = 1;
	/**
	 * Each flag is a separate power of two, so the four can be combined in one int.
	 */
	private static final int PARCEL_OPTIONAL_RESOURCE_NAME_BIT = 2;
	private static final int PARCEL_OPTIONAL_RESOURCE_PORT_BIT = 4;
	private static final int PARCEL_OPTIONAL_EXTENSION_BIT = 8;
}
