// Stand-in for the IPP designer's data point type.
package com.zennotec.ipp.core.properties;

public class Type {
	public enum EIBType {
		BIT1, BIT2, BIT4, BYTE1, BYTE2, BYTE3, BYTE4, BYTE14, ANY;

		public boolean canBeAssigned(EIBType other) {
			return this == ANY || other == ANY || this == other;
		}
	}

	private final EIBType eibType;

	public Type(EIBType eibType) {
		this.eibType = eibType;
	}

	public EIBType getEibType() {
		return eibType;
	}
}
