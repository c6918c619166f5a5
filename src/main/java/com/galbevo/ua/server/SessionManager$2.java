/*
 * Reacts to a boolean value change: when the new value is present and true, it asks the owning
 * manager to rebuild its session diagnostics through resetDiagnostics.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.DataValue;

final class SessionManager$2 implements DataChangeListener
{

    private final SessionManager manager;


    SessionManager$2(SessionManager sessionManager){
        super();
        manager = sessionManager;
    }

    @Override
    public final void onDataChange(UaNode node, DataValue oldValue, DataValue newValue){
        // Only an explicit true triggers the reset; a false value or a value for which isNull() is
        // true is ignored.
        if(!newValue.isNull() && newValue.getValue().booleanValue()){
            manager.resetDiagnostics();
        }
    }
}
