/*
 * Base serializer for structure types: decoding asks newEncodeable for an empty instance and
 * passes it to the two-argument getEncodeable to fill. The encoding, size calculation and filling
 * hooks do nothing here, so a subclass must override them to read or write any fields.
 */
package com.galbevo.ua;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.IDecoder;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.opcfoundation.ua.encoding.IEncoder;
import org.opcfoundation.ua.encoding.utils.AbstractSerializer;

/**
 * Base serializer for structures. Decoding creates a new encodeable with
 * {@link #newEncodeable()} and fills it in
 * {@link #getEncodeable(IDecoder, IEncodeable)}.
 */
public abstract class StructureSerializer extends AbstractSerializer {

	public StructureSerializer(Class<? extends IEncodeable> encodeableClass,
			ExpandedNodeId encoding, ExpandedNodeId xmlEncodingId) {
		super(encodeableClass, encoding, xmlEncodingId);
	}

	@Override
	public void calcEncodeable(IEncodeable data, IEncoder encoder)
			throws EncodingException {
	}

	@Override
	public IEncodeable getEncodeable(IDecoder decoder) throws DecodingException {
		// Unless the two-argument getEncodeable is overridden, the new instance comes back
		// unfilled.
		IEncodeable encodeable = newEncodeable();
		getEncodeable(decoder, encodeable);
		return encodeable;
	}

	public void getEncodeable(IDecoder decoder, IEncodeable encodeable)
			throws DecodingException {
	}

	public abstract IEncodeable newEncodeable();

	@Override
	public void putEncodeable(IEncodeable data, IEncoder encoder)
			throws EncodingException {
	}

}
