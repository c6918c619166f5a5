/*
 * Implements the shelving state machine of an alarm: it tracks whether the alarm is unshelved,
 * shelved once or shelved for a time, and updates the current-state and last-transition child
 * nodes on each change. The three on... handlers, called by the base class for both method calls
 * and internal requests, read the current state, apply the transition and record which transition
 * happened. Timed shelving schedules an UnshelveTask on a java.util.Timer, which later calls
 * unshelve from the timer thread; leaving the timed state by any other path cancels that timer and
 * drops it. unshelveDeadline lets getUnshelveTime report the time left.
 */
package com.galbevo.ua.types.opcua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.TypeDefinitionId;
import com.galbevo.ua.server.NodeManagerUaNode;
import com.galbevo.ua.server.ServiceContext;

import java.util.Timer;
import java.util.TimerTask;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * ShelvedStateMachine Object representing a state in alarms-and-conditions
 * state-machine handling.
 *
 * @see ShelvedStateMachineType
 */
@TypeDefinitionId("nsu=http://opcfoundation.org/UA/;i=2929")
public class ShelvedStateMachineTypeNode extends ShelvedStateMachineTypeNodeBase {

  /**
   * Timer task that unshelves the state machine when timed shelving expires.
   */
  public class UnshelveTask extends TimerTask {
    private final ShelvedStateMachineTypeNode stateMachine;

    public UnshelveTask(ShelvedStateMachineTypeNode stateMachine) {
      this.stateMachine = stateMachine;
    }

    @Override
    public void run() {
      try {
        // Runs on the Timer's own thread; unshelve goes through onUnshelve, which in the
        // TimedShelved state cancels and drops this very timer, so nothing further stays queued on
        // it.
        stateMachine.unshelve();
        logger.info("TimedShelve ended: NodeId=" + stateMachine.getNodeId());
      } catch (StatusException e) {
        logger.error("Timed unshelving failed: " + e);
      }
    }

  }

  private static final Logger logger =
      LoggerFactory.getLogger(ShelvedStateMachineTypeNode.class);

  /**
   * The alarm this state machine belongs to; it is only stored and returned here, through
   * setCondition and getCondition.
   */
  private AlarmConditionTypeNode condition;

  /**
   * Absolute time (in millis) when timed shelving expires.
   */
  private long unshelveDeadline;

  /**
   * Created lazily by onTimedShelve and set back to null whenever timed shelving ends by a
   * transition, because a cancelled Timer cannot schedule new tasks.
   */
  private Timer unshelveTimer;

  protected ShelvedStateMachineTypeNode(NodeManagerUaNode nm, NodeId nodeId,
      QualifiedName browseName, LocalizedText displayName) {
    super(nm, nodeId, browseName, displayName);
  };

  @Override
  public void afterCreate() {
    super.afterCreate();
    // Start in the Unshelved state.
    getCurrentStateNode().setId(Identifiers.ShelvedStateMachineType_Unshelved);
  }

  public AlarmConditionTypeNode getCondition() {
    return condition;
  }

  @Override
  public Double getUnshelveTime() {
    // Computed from the deadline rather than read from the UnshelveTime property; for example a
    // deadline of 10000 and a clock of 9400 give 600.0, while a passed deadline, or the initial
    // deadline of 0, gives 0.
    final long left = unshelveDeadline - System.currentTimeMillis();
    return left > 0 ? (double) left : 0;
  }

  public boolean isOneshotShelved() {
    return NodeId.equals(getCurrentStateNode().getId(),
        Identifiers.ShelvedStateMachineType_OneShotShelved);
  }

  public boolean isShelved() {
    // Any state other than Unshelved, whether one-shot or timed, counts as shelved.
    if (!NodeId.equals(getCurrentStateNode().getId(),
        Identifiers.ShelvedStateMachineType_Unshelved)) {
      return true;
    }
    return false;
  }

  public void setCondition(AlarmConditionTypeNode condition) {
    this.condition = condition;
  }

  @Override
  protected void onOneShotShelve(ServiceContext context) throws StatusException {
    // targetState holds the state read before the change, not the new one.
    final NodeId targetState = getCurrentStateNode().getId();

    // Shelving once while already one-shot shelved is a no-op and records no transition.
    if (Identifiers.ShelvedStateMachineType_OneShotShelved
        .equals(targetState)) {
      return;
    }

    getCurrentStateNode()
        .setId(Identifiers.ShelvedStateMachineType_OneShotShelved);

    if (Identifiers.ShelvedStateMachineType_TimedShelved.equals(targetState)) {
      unshelveTimer.cancel();
      getLastTransitionNode()
          .setId(Identifiers.ShelvedStateMachineType_TimedShelvedToOneShotShelved);
      unshelveTimer = null;
    } else if (Identifiers.ShelvedStateMachineType_Unshelved
        .equals(targetState)) {
      getLastTransitionNode()
          .setId(Identifiers.ShelvedStateMachineType_UnshelvedToOneShotShelved);
    }

  }

  @Override
  protected void onTimedShelve(ServiceContext context, Double shelvingTime)
      throws StatusException {
    final NodeId targetState = getCurrentStateNode().getId();
    // Unlike the one-shot case, repeating a timed shelve is rejected with
    // Bad_ConditionAlreadyShelved rather than ignored, so a running timer is never rescheduled.
    if (Identifiers.ShelvedStateMachineType_TimedShelved.equals(targetState)) {
      throw new StatusException(StatusCodes.Bad_ConditionAlreadyShelved);
    }
    // Rounds up to whole milliseconds, so 1500.2 becomes 1501; a negative time gives a negative
    // delay, which Timer.schedule rejects with IllegalArgumentException, caught below.
    long millis = (long) Math.ceil(shelvingTime);

    // The state is set before scheduling; if scheduling fails below, the previous state is
    // restored before the status error is returned.
    getCurrentStateNode()
        .setId(Identifiers.ShelvedStateMachineType_TimedShelved);


    if (unshelveTimer == null) {
      this.unshelveTimer = new Timer("UnshelveTimer");
    }
    try {
      unshelveTimer.schedule(new UnshelveTask(this), millis);
      // The deadline is set only after scheduling succeeds, so a rejected time leaves the earlier
      // deadline in place.
      unshelveDeadline = System.currentTimeMillis() + millis;
      logger.info("TimedShelve started: NodeId=" + getNodeId());
    } catch (IllegalArgumentException e) {
      getCurrentStateNode().setId(targetState);
      throw new StatusException(StatusCodes.Bad_ShelvingTimeOutOfRange);
    }

    if (Identifiers.ShelvedStateMachineType_OneShotShelved.equals(targetState)) {
      getLastTransitionNode()
          .setId(Identifiers.ShelvedStateMachineType_OneShotShelvedToTimedShelved);
    } else if (Identifiers.ShelvedStateMachineType_Unshelved
        .equals(targetState)) {
      getLastTransitionNode()
          .setId(Identifiers.ShelvedStateMachineType_UnshelvedToTimedShelved);
    }

  }

  @Override
  protected void onUnshelve(ServiceContext context) throws StatusException {
    final NodeId targetState = getCurrentStateNode().getId();

    // Unshelving an unshelved machine returns without touching the last transition.
    if (Identifiers.ShelvedStateMachineType_Unshelved.equals(targetState)) {
      return;
    }

    getCurrentStateNode().setId(Identifiers.ShelvedStateMachineType_Unshelved);
    if (Identifiers.ShelvedStateMachineType_OneShotShelved
        .equals(targetState)) {
      getLastTransitionNode()
          .setId(Identifiers.ShelvedStateMachineType_OneShotShelvedToUnshelved);
    }
    // Only the timed state owns a timer, so only this path cancels it.
    if (Identifiers.ShelvedStateMachineType_TimedShelved.equals(targetState)) {
      unshelveTimer.cancel();
      getLastTransitionNode()
          .setId(Identifiers.ShelvedStateMachineType_TimedShelvedToUnshelved);
      unshelveTimer = null;
    }
  }

}
