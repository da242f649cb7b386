// Stand-in for the IPP designer's object operation failure.
package com.zennotec.ipp.core.objects;

public class IPPObjectOperationException extends Exception {
	public IPPObjectOperationException(String message) {
		super(message);
	}
}
