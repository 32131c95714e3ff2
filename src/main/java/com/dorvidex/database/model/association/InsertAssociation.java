package com.dorvidex.database.model.association;

public class InsertAssociation extends Association {
}
