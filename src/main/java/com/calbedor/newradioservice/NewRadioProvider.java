/*
 * Inherits all its behaviour from ComponentContentProvider and adds no members.
 */
package com.calbedor.newradioservice;

import com.calbedor.component.dao.ComponentContentProvider;

public class NewRadioProvider extends ComponentContentProvider {
}
