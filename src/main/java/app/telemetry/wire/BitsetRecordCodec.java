package app.telemetry.wire;

import java.util.BitSet;

/**
 * Codec that writes the optional field's presence as a bit set.
 *
 */
class BitsetRecordCodec
		extends AbstractCodec<AppInfoStruct> {

	@Override
	public void encode(final Protocol writer, final AppInfoStruct data)
		{

		// Both directions cast to BitSetCodec, so any other Protocol throws ClassCastException.
		final BitSetCodec protocol = (BitSetCodec)writer;
		protocol.writeString(data.primary);
		protocol.writeString(data.secondary);

		// Presence bit for the optional field.
		final BitSet bitMask = new BitSet();
			if ( data.isSetOptionalValue() ) {
				bitMask.set(0);
			}
		// The one-bit mask precedes the optional string; decode reads in the same order, so both
		// must change together.
		protocol.writeBitSet(bitMask, 1);

		if ( data.isSetOptionalValue() ) {
			protocol.writeString(data.optionalValue);
		}
	}

	@Override
	public void decode(final Protocol reader, final AppInfoStruct tag)
		throws CodecException {

		final BitSetCodec protocol = (BitSetCodec)reader;

		tag.primary = protocol.readString();
		// The required strings are always marked set, whatever was read.
		tag.setPrimaryIsSet(true);
		tag.secondary = protocol.readString();
		tag.setSecondaryIsSet(true);

		// Presence bit for the optional field.
		BitSet bitMask = protocol.readBitSet(1);


		if ( bitMask.get(0) ) {
			tag.optionalValue = protocol.readString();
			tag.setOptionalValueIsSet(true);
		}
	}
}
