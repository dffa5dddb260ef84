/*
 * Kryo serializer for TradePreferences: write emits a "kryo" tag and then six fields, and read
 * rebuilds them in the same order on a default object. An empty stream or a different tag returns
 * the defaults unchanged, and an eof check before each field lets a truncated stream keep the
 * defaults for the fields it lacks.
 */
package cn.com.ralvilix.f.l.quotecache;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class TradePreferencesSerializer extends Serializer {

	@Override
	public final Object read(final Kryo kryo, final Input input, final Class type) {
		final TradePreferences result = new TradePreferences();
		// Any tag other than "kryo" yields a TradePreferences holding only its field defaults.
		if (!input.eof()) {
			final String tag = input.readString();
			if (tag == null || !tag.equals("kryo")) {
				return result;
			}
		}
		if (!input.eof()) result.profitColorMode = input.readInt();
		if (!input.eof()) result.orderColorMode = input.readInt();
		// The price types are read with kryo.readObject and PriceType.class to match
		// kryo.writeObject in write, so both sides use whatever serializer this Kryo instance has
		// for PriceType.
		if (!input.eof()) result.primaryPriceType = kryo.readObject(input, PriceType.class);
		if (!input.eof()) result.secondaryPriceType = kryo.readObject(input, PriceType.class);
		if (!input.eof()) result.fingerprintUnlockEnabled = input.readBoolean();
		if (!input.eof()) result.accountProtectEnabled = input.readBoolean();
		
		return result;
	}

	@Override
	public final void write(final Kryo kryo, final Output output, final Object object) {
		final TradePreferences obj = (TradePreferences) object;
		// The tag comes first, then two ints, the two price types through kryo.writeObject, then two
		// booleans.
		output.writeString("kryo");
		output.writeInt(obj.profitColorMode);
		output.writeInt(obj.orderColorMode);
		kryo.writeObject(output, obj.primaryPriceType);
		kryo.writeObject(output, obj.secondaryPriceType);
		output.writeBoolean(obj.fingerprintUnlockEnabled);
		output.writeBoolean(obj.accountProtectEnabled);
	}
}
