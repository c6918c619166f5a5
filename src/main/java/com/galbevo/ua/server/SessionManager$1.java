/*
 * Reacts to a boolean value change: when the new value is present and false, it removes each
 * activated session of the owning manager from that manager's sessions diagnostics summary node.
 */
package com.galbevo.ua.server;

import com.galbevo.ua.nodes.DataChangeListener;
import com.galbevo.ua.nodes.UaNode;

import org.opcfoundation.ua.builtintypes.DataValue;

final class SessionManager$1 implements DataChangeListener
{

    private final SessionManager manager;


    SessionManager$1(SessionManager sessionManager){
        super();
        manager = sessionManager;
    }

    @Override
    public final void onDataChange(UaNode node, DataValue oldValue, DataValue newValue){
        // A value for which isNull() is true is skipped before getValue() is unboxed, so only an
        // explicit false removes entries.
        if(!newValue.isNull() && !newValue.getValue().booleanValue()){
            for(final Session session : manager.getSessions()){
                manager.sessionsDiagnosticsSummary.removeSession(session);
            }

        }
    }
}
