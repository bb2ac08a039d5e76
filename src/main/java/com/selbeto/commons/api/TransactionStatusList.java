package com.selbeto.commons.api;

import java.util.ArrayList;

/**
 * The statuses returned to an API client
 */
public class TransactionStatusList extends ArrayList<TransactionStatus> {
}
