// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.common;

import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.core.ServiceFault;

/** A ServiceFault received as the answer to a service request. */
public class ServiceFaultException extends ServiceResultException {

  private static final long serialVersionUID = 1L;

  private final ServiceFault serviceFault;

  public ServiceFaultException(ServiceFault serviceFault) {
    super(statusOf(serviceFault));
    this.serviceFault = serviceFault;
  }

  private static StatusCode statusOf(ServiceFault serviceFault) {
    if (serviceFault == null || serviceFault.getResponseHeader() == null
        || serviceFault.getResponseHeader().getServiceResult() == null) {
      return StatusCode.BAD;
    }
    return serviceFault.getResponseHeader().getServiceResult();
  }

  public ServiceFault getServiceFault() {
    return serviceFault;
  }
}
