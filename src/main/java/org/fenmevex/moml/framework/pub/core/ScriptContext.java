/*
 * Saves the current script function id and a clone of the local symbol table, so that a later
 * begin and end pair can run inside that saved scope. The state moves from NONE to SAVED in
 * saveFunctionContext, to USE in begin, and back to NONE in end; a call made in the wrong state
 * does nothing.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ContextState;
import org.fenmevex.moml.core.framework.ScriptEvaluator;

public class ScriptContext extends CallContext
{
	private int functionId;
	private int symbolTableId;
	private int restoredSymbolTableId;
	
	private ContextState state = ContextState.NONE;
	
	public ScriptContext(CallContext srcContext)
	{
		super(srcContext);
	}
	
	public void begin()
	{
		if(state != ContextState.SAVED) {
			
			return;
		}
		
		state = ContextState.USE;
		
		ScriptEvaluator.beginFunction(functionId);
		// Keeps the table that was active before begin, so that end can put it back.
		restoredSymbolTableId = MOMLScriptManager.restoreLocalSymbolTable(symbolTableId, false);
	}
	
	/**
	 * From SAVED, this enters and leaves the saved scope once. From USE, only end acts. From NONE,
	 * nothing happens.
	 */
	public void clear()
	{
		begin();
		end();
	}
	
	public void end()
	{
		if(state != ContextState.USE) {
			
			return;
		}
		
		state = ContextState.NONE;
		
		ScriptEvaluator.endFunction(functionId);
		
		long currentScopingId = MOMLScriptManager.getLocalSymbolTableId();
		boolean isGlobalScope = currentScopingId > 0 ? true : false;
		MOMLScriptManager.restoreLocalSymbolTable(restoredSymbolTableId, isGlobalScope); 
	}
	
	public void saveFunctionContext()
	{
		if(state != ContextState.NONE) {
			
			return;
		}
		
		state = ContextState.SAVED;
		
		functionId = ScriptEvaluator.getCurrentFunctionId();
		symbolTableId = MOMLScriptManager.cloneLocalSymbolTable();
	}
}
