package com.galbevo.ua.server.nodes;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.server.NodeManagerUaNode;

import java.util.Locale;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Structure;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.StatusCodes;
import org.opcfoundation.ua.utils.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PlainVariable keeps its value, status and timestamps in memory. You may
 * set/update the value with {@link #setCurrentValue(Object)}.
 * 
 */
public class PlainVariable<T> extends UaVariableNode {

	/**
	 * Shared by every instance, so the initial Bad_WaitingForInitialData status stays until a
	 * value or status is first set.
	 */
	private static final StatusCode badWaitingForInitialDataStatus = new StatusCode(StatusCodes.Bad_WaitingForInitialData);
	private static final Logger logger = LoggerFactory.getLogger(PlainVariable.class);

	private volatile T currentValue;
	/**
	 * The server timestamp is the time on which the value has been written to
	 * this variable.
	 */
	private volatile DateTime serverTimestamp;
	/**
	 * Zero means no sub-millisecond part; doSetValue overwrites it with whatever the incoming
	 * DataValue carries.
	 */
	private volatile UnsignedShort sourcePicoseconds = UnsignedShort.ZERO;
	/**
	 * The source timestamp of the current value.
	 */
	private volatile DateTime sourceTimestamp = INITIALIZATION_TIME;
	/**
	 * A fresh variable reports Bad_WaitingForInitialData, so clients can tell "never written"
	 * apart from a real null value.
	 */
	private volatile StatusCode status = badWaitingForInitialDataStatus;

	public PlainVariable(NodeManagerUaNode nodeManager, NodeId nodeId,
			QualifiedName browseName, LocalizedText displayName) {
		super(nodeManager, nodeId, browseName, displayName);
	}

	public PlainVariable(NodeManagerUaNode nodeManager, NodeId nodeId,
			String displayName, Locale locale) {
		super(nodeManager, nodeId, displayName, locale);
	}

	/**
	 * Get the variable type specific value, which is as specifically typed as
	 * the contained value. If you need the value in generic form, use the
	 * {@link #getValue()} instead.
	 *
	 * @return the value Null, if the value is not set, or the value is set to
	 *         null.
	 * @see #setCurrentValue(Object)
	 */
	public final T getCurrentValue() {
		return currentValue;
	}

	/**
	 * @return the serverTimestamp
	 */
	public DateTime getServerTimestamp() {
		return serverTimestamp;
	}

	/**
	 * @return the sourceTimestamp
	 */
	public DateTime getSourceTimestamp() {
		return sourceTimestamp;
	}

	/**
	 * Returns the status of the current value.
	 *
	 * @return the status
	 * @see #setStatus(StatusCode) to change the status.
	 */
	@Override
	public StatusCode getStatus() {
		return status;
	}

	@Override
	public DataValue getValue() {
		// A null value still yields a DataValue that carries the status and timestamps, only
		// without a Variant.
		DataValue value;
		if (currentValue == null)
			value = new DataValue(status);
		else
			value = new DataValue(new Variant(currentValue), status);
		value.setServerTimestamp(serverTimestamp);
		value.setSourceTimestamp(sourceTimestamp);
		value.setSourcePicoseconds(sourcePicoseconds);
		return value;
	}

	public Class<?> getValueClass() {
		// Throws NullPointerException while no value is set, since currentValue starts as null.
		return currentValue.getClass();
	}

	public boolean setCurrentValue(T newValue) {
		return setCurrentValue(newValue, DateTime.currentTime());
	}

	/**
	 * @param newValue
	 *            the value to set
	 * @param sourceTimestamp
	 *            the timestamp in the data source
	 */
	public boolean setCurrentValue(T newValue, DateTime sourceTimestamp) {
		return setCurrentValue(newValue, StatusCode.GOOD, sourceTimestamp, null);
	}

	/**
	 * @param newValue
	 *            the new value
	 * @param status
	 *            the status (e.g. GOOD)
	 * @param sourceTimestamp
	 *            the timestamp in the data source
	 * @param sourcePicoseconds
	 *            resolution of the source timestamp in picoseconds
	 * @return true if the new value differed from the earlier value, false if
	 *         it was equal
	 */
	public boolean setCurrentValue(T newValue, StatusCode status, DateTime sourceTimestamp, UnsignedShort sourcePicoseconds) {
		// Compared before updateValue runs, because after the update getCurrentValue returns the
		// new value and the result would always be false.
		boolean hasChanged = !ObjectUtils.objectEquals(newValue, getCurrentValue());
		try {
			updateValue(newValue, status, sourceTimestamp, sourcePicoseconds);
			// DataType and ValueRank are only inferred when a non-null value actually changed; an
			// equal or null write leaves them as they are.
			if (hasChanged && newValue != null) {
				// Derive the DataType from a Structure value or from the first
				// element of a Structure array, if it is not set yet.
				if (NodeId.isNull(getDataTypeId())) {
					if (newValue instanceof Structure)
						setDataTypeId(nodeManager.getNamespaceTable().toNodeId(((Structure) newValue).getTypeId()));
					else if (newValue.getClass().isArray()) {
						// Reads back the stored value as a DataValue, so this relies on
						// updateValue having stored newValue already.
						DataValue value = getValue();
						if (!value.isNull()) {
							// Only the first element supplies the type; an empty Structure array
							// leaves the DataType unset.
							if (value.getValue().getValue() instanceof Structure[]) {
								Structure[] values = (Structure[]) value.getValue().getValue();
								if (values.length > 0)
									setDataTypeId(nodeManager.getNamespaceTable().toNodeId(values[0].getTypeId()));
							}
						}
					}
				}

				// Replace the generic ValueRank (-2) based on the value
				if (getValueRank().intValue() == -2) {
					// Any Java array counts as an array value, including multi-dimensional ones,
					// which still get a ValueRank of 0.
					if (newValue.getClass().isArray()) {
						// array value
						this.setArrayDimensions(new UnsignedInteger[] { UnsignedInteger.ZERO });
						setValueRank(0);
					} else {
						// scalar value
						setValueRank(-1);
					}
				}
			}
		} catch (Exception e) {
			// Wraps checked failures such as StatusException, so callers of this boolean-returning
			// setter get an unchecked exception.
			throw new RuntimeException(e);
		}

		return hasChanged;
	}

	/**
	 * Changes the status code in the Value attribute of this variable.
	 * 
	 * @param status
	 *            The new status code.
	 */
	@Override
	public void setStatus(StatusCode status) {
		this.status = status;
	}

	@Override
	protected void doSetValue(DataValue value) throws StatusException {
		// A null DataValue clears the value and source timestamp but keeps the previous status and
		// picoseconds.
		if (value == null) {
			this.currentValue = null;
			this.sourceTimestamp = null;
			this.serverTimestamp = DateTime.currentTime();
		} else {
			if (value.isNull())
				this.currentValue = null;
			else {
				// Unchecked cast: a value of the wrong type is only noticed later, where it is
				// used as T.
				this.currentValue = (T) value.getValue().getValue();
			}
			this.status = value.getStatusCode();
			this.sourceTimestamp = value.getSourceTimestamp();
			this.sourcePicoseconds = value.getSourcePicoseconds();
			this.serverTimestamp = value.getServerTimestamp();
			// The server timestamp falls back to the time of the write when the incoming DataValue
			// has none.
			if (this.serverTimestamp == null)
				this.serverTimestamp = DateTime.currentTime();
		}
	}

	@Override
	protected void updateValue(Object value, StatusCode status, DateTime serverTimeStamp, UnsignedShort serverPicoseconds) throws StatusException {
		super.updateValue(value, status, serverTimeStamp, serverPicoseconds);
	}
}
