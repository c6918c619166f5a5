package com.galbevo.ua.server;

import com.galbevo.ua.StatusException;
import com.galbevo.ua.nodes.MethodArgumentException;
import com.galbevo.ua.nodes.UaMethod;
import com.galbevo.ua.nodes.UaNode;
import com.galbevo.ua.server.nodes.UaCallable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opcfoundation.ua.builtintypes.DiagnosticInfo;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.StatusCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link MethodManager} for {@link UaMethod} nodes.
 * 
 * Method calls are first offered to the registered {@link CallableListener}s.
 * Calls that are not handled by a listener are passed to the object and then
 * to the method node, if they implement {@link UaCallable}.
 */
public class MethodManagerUaNode extends MethodManager
{
  private static final Logger logger = LoggerFactory.getLogger(MethodManagerUaNode.class);
  
  private List<CallableListener> listeners;

  public MethodManagerUaNode(NodeManager nodeManager)
  {
    super(nodeManager);
  }
  
  /**
   * Add listener for method calls.
   * 
   * @param listener the listener
   */
  public void addCallListener(CallableListener listener)
  {
    // Use a CopyOnWriteArrayList, as it is thread-safe by copying the elements when the list is modified
    if (this.listeners == null)
      this.listeners = new CopyOnWriteArrayList<CallableListener>();
    this.listeners.add(listener);
  }
  
  @Override
  public Variant[] callMethod(
      ServiceContext serviceContext, 
      NodeId objectId,
      NodeId methodId,
      Variant[] inputs, 
      StatusCode[] statusCodes, 
      DiagnosticInfo[] infos)
      throws StatusException
  {
    logger.debug("callMethod: objectId={}; methodId={}", objectId, methodId);

    UaNode object = this.getNode(objectId);
    
    logger.debug(" node: {}", object);

    UaMethod method;
    try {
      // A node that is not a UaMethod is reported to the client as Bad_MethodInvalid rather than
      // as a cast failure.
      method = (UaMethod)this.getNode(methodId);
      logger.debug(" method: {}", method);
    } catch (ClassCastException e) {
      logger.debug("MethodId does not correspond to a method object");
      // If nodeId does not correspond to a method object
      throw new StatusException(
          StatusCodes.Bad_MethodInvalid);
    }
     
   
    Variant[] outputs;
    try
    {
      Argument[] outputArguments = method.getOutputArguments();
      // Outputs are pre-sized from the declared output arguments so a listener can fill them in
      // place; with no declaration they stay null.
      if (outputArguments == null)
        outputs = null;
      else
        outputs = new Variant[outputArguments.length];
    
    } catch (MethodArgumentException e) {
      throw new StatusException(
          StatusCodes.Bad_InvalidArgument);
    }
    
    // Check the input arguments
    this.checkInputArguments(inputs, statusCodes, infos, method);
    
    // Allow listener to give the outputs (and accept another call)
    boolean handled = fireCall(
        serviceContext,
        inputs,
        statusCodes,
        infos,
        objectId,
        object,
        methodId,
        method,
        outputs);
    
    logger.debug(" handled: {}", handled);

    // If the method call is not handled by any listener, call
    // callMethod of either object or method if it is UaCallable
    
    if (!handled)
    {
      if (object instanceof UaCallable)
        try
      {
        outputs = ((UaCallable)object).callMethod(serviceContext,
            methodId,
            inputs,
            statusCodes,
            infos);
        handled = true;
      } catch (StatusException e) {
        // Bad_MethodInvalid from the object means it does not handle this method, so the call
        // falls through to the method node; any other status is returned to the client.
        if (!e.getStatusCode().isStatusCode(StatusCodes.Bad_MethodInvalid))
          throw e;
      };
      
      if (!handled)
        if (method instanceof UaCallable)
          outputs = ((UaCallable)method).callMethod(serviceContext,
              methodId,
              inputs,
              statusCodes,
              infos);
        else
          throw new StatusException(
              StatusCodes.Bad_MethodInvalid);
      
    }
    
    // Output mismatches are only logged; the outputs are returned as produced.
    this.checkOutputArguments(outputs, method);
    
    return outputs;
  }
  
  /**
   * Remove a listener that handles method calls. 
   * 
   * @param listener the listener to remove
   */
  public void removeCallListener(CallableListener listener)
  {
    if (this.listeners != null)
      this.listeners.remove(listener);
  }
  
  protected void checkInputArguments(
      Variant[] inputs, 
      StatusCode[] statusCodes,
      DiagnosticInfo[] infos,
      UaMethod method)
  throws StatusException
  {

    Argument[] methodInputs;
    try
    {
      methodInputs = method.getInputArguments();
    } catch (MethodArgumentException e1)
    {
      methodInputs = null;
    }
    
    int numberOfInputs = inputs == null ? 0 : inputs.length;
    int numberOfMethodInputs = methodInputs == null ? 0 : methodInputs.length;
    
    logger.debug("checkInputArguments: methodInputs={}; inputArguments={}", numberOfMethodInputs, numberOfInputs);
    
    // Too few inputs and too many inputs get different status codes so the client can tell them
    // apart.
    if (numberOfInputs < numberOfMethodInputs)
      throw new StatusException(
          StatusCodes.Bad_ArgumentsMissing);
    
    if (numberOfInputs > numberOfMethodInputs)
      throw new StatusException(
          StatusCodes.Bad_TooManyArguments);
    
    boolean inputError = false;
    //Check that data types and presence matches with the requirements
    for (int i = 0; i < numberOfMethodInputs; i++) {
      // Apply automatic conversion if datatypes do not match
      inputs[i] = this.getNodeManager().getIoManager().autoConvert(inputs[i], methodInputs[i].getDataType());
      boolean dataTypeEquals = this.dataTypeEquals(inputs[i], methodInputs[i].getDataType());
      boolean arraysMatch =  this.arrayDimensionsMatch(inputs[i], methodInputs[i].getValueRank(), methodInputs[i].getArrayDimensions());
      // All arguments are checked before failing, so every bad input gets its own status code in
      // one call.
      if (!dataTypeEquals || !arraysMatch) {
        inputError = true;
        if (!dataTypeEquals) {
          statusCodes[i] = new StatusCode(
              StatusCodes.Bad_TypeMismatch);
          UaNode dataType;
          try
          {
            // The data type node is looked up only to give a readable name in the message; the raw
            // NodeId is used if the lookup fails.
            dataType = this.getNode(methodInputs[i].getDataType());
          } catch (StatusException e)
          {
            dataType = null;
          }
          String dt = dataType != null ? dataType.toString() : methodInputs[i].getDataType().toString();
          String info =
              String.format("DataType (%s) of inputArgument #%d (%s) does not match the expected (%s)",
                  inputs[i].getCompositeClass(),
                  i,
                  methodInputs[i].getName(),
                  dt);
          logger.info(info);
          infos[i] = new DiagnosticInfo(info, null, null, null, null, null, null);
        }
        // A dimension mismatch reuses Bad_TypeMismatch but adds no DiagnosticInfo, unlike a data
        // type mismatch.
        if (!arraysMatch) {
          statusCodes[i] = new StatusCode(
              StatusCodes.Bad_TypeMismatch);
          String message = "Dimensions of the inputargument does not match given ValueRank and ArrayDimensions of the Method InputArgument";
          logger.info(message);
        }
      }
      else
        statusCodes[i] = StatusCode.GOOD;
    }
    if (inputError)
      throw new StatusException(
          StatusCodes.Bad_InvalidArgument);
  }
  
  /**
   * Logs a warning for outputs that do not match the output arguments of the method.
   * 
   * @param outputs the outputs of the call
   * @param method the called method
   */
  protected void checkOutputArguments(Variant[] outputs, UaMethod method) throws StatusException
  {
    Argument[] outputArguments;
    try
    {
      outputArguments = method.getOutputArguments();
    } catch (MethodArgumentException e1)
    {
      outputArguments = null;
    }
    
    int numberOfInputs = outputs == null ? 0 : outputs.length;
    int numberOfMethodOutputs = outputArguments == null ? 0 : outputArguments.length;
    
    if (logger.isDebugEnabled())
      logger.debug("checkOutputArguments: outputArguments={}", Arrays.toString(outputs));
    
    // A count mismatch skips the per-element type check, since indexes would not line up.
    if (numberOfInputs != numberOfMethodOutputs) {
      logger.warn("checkOutputArguments: methodOutputs={} != outputArguments={}", numberOfMethodOutputs, numberOfInputs);
      // Only warn, don't throw an exception
      return;
    }

    for (int i = 0; i < numberOfMethodOutputs; i++) {
      boolean dataTypeEquals = this.dataTypeEquals(outputs[i], outputArguments[i].getDataType());
      if (!dataTypeEquals) {
        UaNode dataType;
        try
        {
          dataType = this.getNode(outputArguments[i].getDataType());
        } catch (StatusException e)
        {
          dataType = null;
        }
        String dt = dataType != null ? dataType.toString() : outputArguments[i].getDataType().toString();
        String info = String.format("Method %s(ID=%s): DataType (%s) of outputArgument #%d (%s) does not match the expected (%s)",
            method.getBrowseName(), method.getNodeId(),  // Method
            outputs[i].getCompositeClass(), // Actual
            i,
            outputArguments[i].getName(),
            dt); // Expected
        logger.warn(info);
      }
    }
  }


  /**
   * Offers the call to the registered listeners.
   * 
   * @return True, if handled by some listener.
   * @throws StatusException 
   */
  protected boolean fireCall(
      ServiceContext context,
      Variant[] inputs, 
      StatusCode[] statusCodes,
      DiagnosticInfo[] infos, 
      NodeId objectId,
      UaNode object, 
      NodeId methodId, 
      UaMethod method, 
      Variant[] outputs) throws StatusException
  {
    logger.debug(" method: {}", method);
    
    if (this.listeners == null)
      return false;
    
    // Process the methods using the listeners
    for (CallableListener listener : this.listeners)
    {
      if (listener.onCall(context,
          objectId,
          object,
          methodId,
          method,
          inputs,
          statusCodes,
          infos,
          outputs))
      {
        return true;
      }        
    }
    return false;
  }
  
  @Override
  protected boolean requireUaNode()
  {
    return true;
  }

}
