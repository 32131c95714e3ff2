package com.dorvidex.database.model.association;

public class DeleteAssociation extends Association {
}
