package com.dorvidex.database.model.association;

public class UpdateAssocaition extends Association {
}
