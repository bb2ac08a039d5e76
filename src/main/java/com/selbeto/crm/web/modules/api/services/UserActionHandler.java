package com.selbeto.crm.web.modules.api.services;

import com.selbeto.commons.api.TransactionStatus;
import com.selbeto.crm.web.modules.api.beans.UserServiceContext;

/**
 * A User API service, mapped to a path in WEB-INF/api/*.xml; a null status means that the request
 * method is unavailable
 */
public interface UserActionHandler {

  TransactionStatus processGet(UserServiceContext context) throws Exception;

  TransactionStatus processPost(UserServiceContext context) throws Exception;

  TransactionStatus processDelete(UserServiceContext context) throws Exception;
}
