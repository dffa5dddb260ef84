package cn.com.ralvilix.f.l.quotecache;

import com.b.a.c_2;
import com.b.a.i;

public final class PriceSettingsSerializer extends i {

	@Override
	public final Object a(final c_2 kryo, final com.b.a.b.a input, final Class type) {
		final PriceSettings result = new PriceSettings();
		// Any tag other than "kryo" yields a PriceSettings holding only its field defaults.
		if (!input.AO()) {
			final String tag = input.readString();
			if (tag == null || !tag.equals("kryo")) {
				return result;
			}
		}
		// Fields are read in the exact order the write method emits them, so the two methods must
		// change together.
		if (!input.AO()) result.rowCount = input.readInt();
		if (!input.AO()) result.pageSize = input.readInt();
		if (!input.AO()) result.primaryPriceType = kryo.a(input, PriceType.class);
		if (!input.AO()) result.secondaryPriceType = kryo.a(input, PriceType.class);
		if (!input.AO()) result.highlightUp = input.readBoolean();
		if (!input.AO()) result.reverseOrder = input.readBoolean();
		
		return result;
	}

	@Override
	public final void a(final c_2 paramKryo, final com.b.a.b.b paramOutput, final Object paramObject) {
		final PriceSettings obj = (PriceSettings) paramObject;
		// The tag comes first, then two ints, the two price types through paramKryo.a, then two
		// booleans.
		paramOutput.writeString("kryo");
		paramOutput.writeInt(obj.rowCount);
		paramOutput.writeInt(obj.pageSize);
		paramKryo.a(paramOutput, obj.primaryPriceType);
		paramKryo.a(paramOutput, obj.secondaryPriceType);
		paramOutput.writeBoolean(obj.highlightUp);
		paramOutput.writeBoolean(obj.reverseOrder);
	}
}
