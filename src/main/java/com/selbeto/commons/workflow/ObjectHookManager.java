package com.selbeto.commons.workflow;

/**
 * Created at start and handed to the API handlers, which may hook workflow onto objects
 */
public class ObjectHookManager {
}
