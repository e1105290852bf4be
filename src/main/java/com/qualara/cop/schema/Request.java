package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * An empty request.
 */
public class Request implements Serializable {
}
