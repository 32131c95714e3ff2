package com.dorvidex.database.model.association;

public class SelectAssociation extends Association {
}
