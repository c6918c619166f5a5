package com.galbevo.ua.server;

import com.galbevo.ua.ServiceException;

import org.opcfoundation.ua.core.QueryFirstRequest;
import org.opcfoundation.ua.core.QueryFirstResponse;
import org.opcfoundation.ua.core.QueryNextRequest;
import org.opcfoundation.ua.core.QueryNextResponse;

/**
 * Implement this to serve the Query service set of the server. Without a listener the
 * {@link NodeManagerTable} answers the queries with Bad_NotImplemented.
 *
 * @see NodeManagerTable#setListener(NodeManagerTableListener)
 */
public interface NodeManagerTableListener {
	/**
	 * Serve a QueryFirst request by filling in the response.
	 *
	 * @throws ServiceException to fail the whole request
	 */
	public void queryFirst(ServiceContext context, QueryFirstRequest request,
			QueryFirstResponse response) throws ServiceException;

	/**
	 * Serve a QueryNext request by filling in the response.
	 *
	 * @throws ServiceException to fail the whole request
	 */
	public void queryNext(ServiceContext context, QueryNextRequest request,
			QueryNextResponse response) throws ServiceException;
}
