package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.StatusCodes;

/**
 * Base class for {@link UaMethod} service implementations for a {@link UaServer}.
 */
public abstract class MethodManager extends ServiceManagerBase
{

  /**
   * Checks that the input arguments of a methodcall match with the
   * expected input parameter types.
   * 
   * @param inputs the expected classes of the arguments
   * @param values the arguments to be given to the methodcall
   * @param statusCodes for failed inputs this array will be given a status
   * @param infos for failed inputs this array will be given the
   *          information
   * @param required the same flag for all arguments, see
   *          {@link #checkInputArguments(Class[], Variant[], StatusCode[], DiagnosticInfo[], boolean[])}
   * @throws StatusException thrown, if the inputs do not match with the
   *           expected inputs
   */
  public static void checkInputArguments(
      Class<?>[] inputs,
      Variant[] values,
      StatusCode[] statusCodes,
      DiagnosticInfo[] infos,
      boolean required) throws StatusException
  {
    // Expands the single flag into one entry per value so the per-argument overload can be reused.
    boolean[] requireds = new boolean[values.length];
    for (int i = 0; i < requireds.length; i++) {
      requireds[i] = required;
    }
    checkInputArguments(inputs, values, statusCodes, infos, requireds);
    
  }

  /**
   * Checks that the input arguments of a methodcall match with the
   * expected input parameter types.
   * 
   * @param inputs the expected classes of the arguments
   * @param values the arguments to be given to the methodcall
   * @param statusCodes for failed inputs this array will be given a status
   * @param infos for failed inputs this array will be given the
   *          information
   * @param required per argument: 'true' accepts an empty value, 'false'
   *          rejects an empty value
   * @throws StatusException thrown, if the inputs do not match with the
   *           expected inputs
   */
  public static void checkInputArguments(
      Class<?>[] inputs,
      Variant[] values,
      StatusCode[] statusCodes,
      DiagnosticInfo[] infos,
      boolean[] required) throws StatusException
  {

    // No expected inputs and no values is accepted without touching the result arrays.
    if ((inputs == null || inputs.length == 0)
        && (values == null || values.length == 0))
      return;
    
    // A null inputs array counts as zero expected inputs.
    int expectedInputs = inputs == null ? 0 : inputs.length;
    // Fewer values than expected inputs is a missing-arguments error; extra values are
    // rejected as too many arguments.
    if (values == null || values.length < expectedInputs)
      throw new StatusException("Expecting " + expectedInputs + " arguments",
          StatusCodes.Bad_ArgumentsMissing);
    if (values.length > expectedInputs)
      throw new StatusException("Expecting " + expectedInputs + " arguments",
          StatusCodes.Bad_TooManyArguments);
    
    for (int i = 0; i < values.length; i++) {
      // A null expected class skips the check for that argument; an empty value fails only when
      // its flag is false, and a non-empty value must have exactly the expected composite class.
      if (inputs[i] != null && ((values[i].isEmpty() && !required[i]) || (!values[i].isEmpty() && !values[i].getCompositeClass().equals(inputs[i])))) {
        statusCodes[i] = new StatusCode(StatusCodes.Bad_TypeMismatch);
        infos[i] = new DiagnosticInfo();
        infos[i].setAdditionalInfo("Argument does not match the expected type: actual="
            + values[i].getCompositeClass() + " expected=" + inputs[i]);
        // The first mismatch stops the check, so later entries of statusCodes are left unset.
        throw new StatusException(StatusCodes.Bad_InvalidArgument);
      }
      else
        statusCodes[i] = StatusCode.GOOD;
    }

  }
  
  /**
   * Node Manager acting as the parent for this Method Manager
   */
  private final NodeManager nodeManager;

  /**
   * @param nodeManager the nodes to manage
   */
  public MethodManager(NodeManager nodeManager)
  {
    super(nodeManager.getServer());
    this.nodeManager = nodeManager;
    // The manager registers itself with the node manager when constructed, so creating one
    // replaces any manager set before.
    nodeManager.setMethodManager(this);
  }

  /**
   * Calls the method specified by methodId for object specified by
   * objectId.
   *  
   *
   * @param objectId identifier of the object.
   * @param methodId identifier of the method to call.
   * @param inputs   inputs passed as an array of Variants. Can be null, if not inputs are provided.
   * @param statusCodes An array for status codes. 
   * @param infos An array of DiagnosticInfos.
   * @return returns a list of outputs. 
   * @throws  StatusException If invalid, throws with an error code (e.g. Bad_MethodInvalid). 
   */
  public Variant[] callMethod(ServiceContext serviceContext, NodeId objectId, NodeId methodId, Variant[] inputs, StatusCode[] statusCodes, DiagnosticInfo[] infos)
  throws StatusException
  {
    // The default implementation just throws a not implemented error
    throw new StatusException(
        StatusCodes.Bad_NotImplemented);
  }

  /**
   * @return the nodeManager
   */
  public NodeManager getNodeManager()
  {
    return this.nodeManager;
  }
  
}
