package com.galbevo.ua.server;

/**
 * Base of the continuation points that a {@link Session} keeps for the services that return their
 * results in parts. It remembers the service call that created the point, so that the points of
 * the running call are not trimmed away.
 */
public abstract class AbstractContinuationPoint {
  /**
   * Set once at creation; when trimming, points are compared against the running call by this
   * context.
   */
  private final ServiceContext serviceContext;

  public AbstractContinuationPoint(ServiceContext serviceContext) {
    this.serviceContext = serviceContext;
  }

  /**
   * @return the context of the service call that created the continuation point
   */
  public ServiceContext getServiceContext() {
    // The same object that was passed to the constructor, kept unchanged.
    return serviceContext;
  }
}
