/*
 * Parses a URL string into scheme, optional userInfo, user and password, host, port and path, and
 * builds a string back from those fields. For scheme types 3 and 4 the path is percent-decoded on
 * parsing and encoded again on output; the same two types encode the user and password on output,
 * while types 2 to 6 decode them on parsing. Helpers resolve a file against the parent directory,
 * count path depth, and percent-encode or decode single components.
 */
package com.valsalia.concurrent;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A parsed URL with scheme, credentials, host, port, path and query.
 */
class Url {
	String scheme, host, path, query, userInfo, password, user;
	int port, schemeType;
	private String cachedUrl;

	/**
	 * An empty or null path is reported as the current directory.
	 */
	protected String getPath(){
		return (path==null||path.length()==0) ? "." : path;
	}

	protected String getPathOrDot(){
		return (path==null||path.length()==0) ? "." : path;
	}
	
	protected String getParentPath() {
		if( path!=null && path.length()>0) {
			// Example: "a/b/c" gives "a/b"; "file" and "/x", where the slash is at position 0,
			// give ".".
			int pos = path.lastIndexOf('/');
			if( pos>0 )
				return path.substring( 0, pos );
		}
		return ".";
	}
	
	/**
	 * Replaces the last path segment: with path "a/b", resolving "x" gives "a/x".
	 */
	protected String resolveRelative( String file ) {
		StringBuffer b=new StringBuffer();
		b.append(getParentPath());
		b.append('/');		
		b.append(file);
		return b.toString();
	}

	protected String buildUrl(boolean wantUserInfo, boolean wantQuery) {
		StringBuffer result = new StringBuffer();
		
		if (scheme != null) {
			result.append(scheme);
			result.append("://");
		}
		
		if( wantUserInfo )
		{
			if (userInfo != null && userInfo.length()> 0) {
			    result.append(userInfo);
			    result.append(';');
			}
			
			if ( user != null && user.length()>0) {
				// The user "anonymous" is written only when a userInfo or password is also
				// present; the constructor sets both to "" when missing, hence the length checks.
				if( !"anonymous".equals(user) || userInfo!=null&&userInfo.length()>0 || password!=null&&password.length()>0) {
				  switch (schemeType) {
					case 3:
					case 4: result.append(encodeComponent(user)); break;
					default: result.append(user); break;
				  }
				  if (password != null&&password.length()>0) {
					result.append(':');
					switch (schemeType) {
					  case 3:
					  case 4: result.append(encodeComponent(password)); break;
					  default: result.append(password); break;
					}
				  }
				  result.append('@');
				}
			}
		}
		
		if (host != null ) {
			result.append(host);
			if (port>0) {
				result.append(':');
				result.append(port);
			}
		}
			
		if (path != null) {
		  // The path is stored without its leading slash, so the slash is added back here.
		  result.append('/');
		  switch (schemeType) {
			case 3:
			case 4: result.append(encodePath(path)); break;
			default: result.append(path); break;
		  }
		}
		
		if( wantQuery ) {
			if (query != null) {
				result.append('?');
				result.append(query);
			}
		}
		
		return result.toString();
	}

	public String toUrlString() {
		// Built once with credentials and query; changes to the fields after the first call are
		// not reflected.
		if( cachedUrl==null )
			cachedUrl = buildUrl(true,true);
		return cachedUrl;
	}

	Url( int schemeType, String url ) {
		String auth = null;
		this.schemeType = schemeType;
		// scheme has not been set yet at this point, so the parsing below runs for every instance.
		if( scheme==null ) {
			int pos = url.indexOf("://");
			if( pos != -1 ) {
				scheme = url.substring(0,pos);
				host = url.substring(pos+3);
			}	
			else
				host = url;
			
			int spos = host.indexOf('/');
			if( spos!=-1 ) {
			  path = host.substring(spos+1);
			  host = host.substring(0,spos);
			}
			
			// The last '@' is used, so an '@' inside the credentials stays in the auth part.
			int at_sign_pos = host.lastIndexOf('@');
			if (at_sign_pos != -1) {
				auth = host.substring(0,at_sign_pos);
				host = host.substring(at_sign_pos+1);
			}
			
			pos = host.indexOf(':');
			if( pos!=-1 ) {
				// A non-numeric port makes parseInt throw NumberFormatException out of the
				// constructor.
				port = Integer.parseInt(host.substring(pos+1));
				host = host.substring(0,pos);
			}
		}
		
		if( port<=0 ) {
			if( "ftp".equalsIgnoreCase(scheme) )
				port = 21;
			else if( "sftp".equalsIgnoreCase(scheme) )
				port = 22;
		}

		if( auth!=null ) {
			// Text before the first ';' becomes userInfo, and the rest is split at the first ':'
			// into user and password.
			int colon_pos = auth.indexOf(';');
			if (colon_pos >= 0) {
				userInfo = auth.substring(0, colon_pos++);
				auth = auth.substring(colon_pos);
			}
			String spec = auth;
			colon_pos = spec.indexOf(':');
			if (colon_pos == -1) {
				user = spec;
			} else {
				user = spec.substring(0,colon_pos++);
				password = spec.substring(colon_pos);
			}
			switch (schemeType) {
			  case 2:
			  case 3:
			  case 4:
			  case 5:
			  case 6:
			    user = decodeEscapes(user);
			    if (password != null)
			      password = decodeEscapes(password);
			    break;
			}
		}else{
		  user = "anonymous";
		}
		
		if (userInfo ==null) userInfo = "";
		if (password ==null) password = "";
		if (path != null)
		switch (schemeType) {
		  case 3:
		  case 4:
			path = decodeEscapes(path);
			break;
		}
	}


	/**
	 * decode URL encoding, which involves decoding unicode characters that are encoded in utf8 in the url and singly escaped here.
	 * @param spec the url encoded in hexidecimal
	 * @return the unencoded url string, or spec itself if it holds a malformed escape
	 */
	protected static String decodeEscapes(String spec) {
		StringBuffer buffer = new StringBuffer();
		char c;
		int b, octet;
		for (int i=0; i<spec.length(); ) {
			c = spec.charAt(i);
			if ((c != '%') || (i+2 >= spec.length())) {
				// this is not hex...
				i++;
				buffer.append(c);
				continue;
			}
			try {
				c = parseHexByte(spec, i); i+=3;
				// The cast to byte makes values of 0x80 and above negative, so the 0x80 test picks
				// out lead bytes.
				b = (byte) c;
				if ((b & 0x80) != 0) { // lead byte of a UTF-8 multibyte sequence
					// Example: "%C3%A9" has lead byte 0xC3, high nibble 12, so it takes two
					// octets: (0x03 << 6) | 0x29 gives 233. A lead byte whose high nibble is 8 to
					// 11 or 15 makes the whole input be returned unchanged.
					switch (c >> 4) {
					case 12: case 13: // 2 octets
						c = parseHexByte(spec, i); i+=3;
						c = (char) ( (b & 0x1f) << 6 | (c & 0x3f));
						break;
					case 14: // 3 octets
						c = parseHexByte(spec, i); i+=3;
						octet = c;
						c = parseHexByte(spec, i); i+=3;
						c = (char) ((b & 0xf) << 12 | (octet & 0x3f) << 6 | (c & 0x3f));
						break;
					default:
						return spec;
					}
				}
			} catch (NumberFormatException e) {
				return spec;
			} catch (StringIndexOutOfBoundsException e) {
				return spec;
			}
			buffer.append(c);
		}
		return buffer.toString();
	}
	private static char parseHexByte(String spec, int index) {
		return (char)Integer.parseInt(spec.substring(index+1,index+3), 16);
	}

	/**
	* Encodes the value unless every '%' in it is followed by two hex digits.
	*/
	protected final static String encodeIfNeeded(final String value) {
		// A value with no '%' counts as not encoded and is encoded, as is one with any '%' not
		// followed by two hex digits.
		if( value!=null ) {
			boolean isEncoded = false;
			int loc = 0;
			while (loc < value.length()) {
				loc = value.indexOf('%',loc);
				if (loc < 0) {
					break;
				}
				if (	( loc + 2 >= value.length() )
					|| ( Character.digit(value.charAt(loc+1), 16) < 0 )
					|| ( Character.digit(value.charAt(loc+2), 16) < 0 ) )
				{
					isEncoded = false;
					break;
				}
				loc += 3;
				isEncoded = true;
				continue;
			}
			if( !isEncoded ) {
				// The one-argument URLEncoder.encode uses the platform's default charset.
				return URLEncoder.encode(value);
			}
		}
		return value;
	}

	/**
	* URL-decodes the value; null stays null.
	*/
	protected final static String decodeComponent(String value) {
		if( value!=null ) {
			return URLDecoder.decode(value);
		}
		return value;
	}
	
	protected final static String encodeComponent(final String value) {
	  return encodeWithSlash(value, false);
	}
	protected final static String encodePath(final String value) {
	  return encodeWithSlash(value, true);
	}
	private final static String encodeWithSlash(final String value, boolean slash) {
		// Bytes are signed, so any byte of 0x80 or more is negative and falls to the default
		// branch; the unsigned shift and mask still give its two hex digits.
		byte[] bytes = com.valsalia.global.ByteStringCodec.getBytes(value, "ISO8859_1");
		StringBuffer buflen = new StringBuffer(bytes.length+20);
		for (int i=0; i<bytes.length; i++) {
			int b = bytes[i];
			if ( (b>=0x41 && b<=0x5a)	// A-Z
			  || (b>=0x61 && b<=0x7a)	// a-z
			  || (b>=0x30 && b<=0x39) )	// 0-9
			  buflen.append((char)b);
			  else switch (b) {
				case '-':
				case '_':
				case '.':
				case '!':
				case '*':
				case '\'':
				case '(':
				case ')':
				case '~':
					buflen.append((char)b);
					break;
				// Without slash set, '/' falls through to the default case and is escaped as
				// "%2F".
				case '/':
					if (slash) {
					  buflen.append((char) b);
					  break;
					}
				default:
					buflen.append('%');
					buflen.append(com.valsalia.global.ArrayUtil.HEX_DIGITS[b>>>4 & 0xf]);
					buflen.append(com.valsalia.global.ArrayUtil.HEX_DIGITS[b & 0xf]);
			  }
		}
		return buflen.toString();
	}
	
	protected static int pathDepth(String dstFile) {
		String[] paths = com.valsalia.util.ArrayOps.split(dstFile,'/');
		int pathsLevel =0;
		for (int i = 0; i < paths.length; i++) {
			// Empty and "." segments leave the depth unchanged, so "a/../b/./c" counts 1, -1, 1, 1
			// for a depth of 2.
			if (paths[i].length() == 0 || ".".equals(paths[i])) {
			} else if ("..".equals(paths[i])) {
				pathsLevel--;
			} else {
				pathsLevel++;
			}
		}
		return pathsLevel;
	}

}
