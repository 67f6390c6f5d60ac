/*
 * Runs the function items of a script function. executeFunctionsInOrder walks a list of items
 * inside a fresh local symbol table. executeFunctionItemWithLoop runs one CMD, ELSECMD, LOOP,
 * RETURN, BREAK or CONTINUE style item: it evaluates the item's condition, runs its cmd or elseCmd
 * text and its matching child items, and repeats when the item is a loop. Each item returns a
 * FlowControl value so that the items around it can stop early. An item with a positive delay is
 * handed to a CommandBlockRunner posted on the main UI handler, together with the current function
 * id and a clone of the local symbol table.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.core.framework.CommandBlockRunner;
import org.fenmevex.moml.core.framework.FunctionManagerBase;
import org.fenmevex.moml.core.framework.FunctionTable;
import org.fenmevex.moml.core.framework.JniTypes;
import org.fenmevex.moml.core.framework.MomlElement;
import org.fenmevex.moml.core.framework.ProgressCounter;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLFuncManager extends FunctionManagerBase {

	/**
	 * Result text of the latest command run by an item without a delay. functionExecuteForJni
	 * resets it to "" and reports it back as the function's value.
	 */
	private String lastResult;

	public MOMLFuncManager(MOMLContext context) {
		super(context);
	}

	/**
	 * Static gateway to the inherited functionItemExecute, which runs one command string for an
	 * item in the given context.
	 */
	public static String runFunctionItem(MOMLFuncManager manager, CallContext context, MomlElement item, String cmd) {

		return manager.functionItemExecute(context, item, cmd);
	}

	public static MOMLContext getMomlContext(MOMLFuncManager manager) {

		return manager.momlContext;
	}

	/**
	 * Runs the items in order until one of them reports RETURN, CONTINUE or BREAK. A null list
	 * does nothing. When context is null, the first item's call context is taken and then reused
	 * for the rest.
	 */
	public final void executeFunctionsInOrder(CallContext context, List list) {

		if (list == null) {
			return;
		}

		Iterator itemIterator = list.iterator();
		MomlElement item = null;
		// The id returned here is passed back to restoreLocalSymbolTable in the finally block, so
		// the table that was active before the items comes back.
		int symbolTableId = MOMLScriptManager.createLocalSymbolTable();
		try {
			while (itemIterator.hasNext()) {

				item = (MomlElement) itemIterator.next();

				if (context == null) {
					context = item.getCallContext();
				}

				FlowControl control = executeFunctionItem(context, item);
				// The stop value ends only this loop and is not returned, so a caller of this
				// method cannot see that an item returned or broke out.
				if(control == FlowControl.RETURN || control == FlowControl.CONTINUE || control == FlowControl.BREAK) {

					break;
				}
			}
		}
		finally {
			// The symbol table is restored whether the loop ended normally, stopped early or an
			// item threw. Global scope means the current local table id is positive.
			long globalSymbolTableId = MOMLScriptManager.getLocalSymbolTableId();
			boolean isGlobalScope = globalSymbolTableId > 0 ? true : false;
			MOMLScriptManager.restoreLocalSymbolTable(symbolTableId, isGlobalScope);
		}
	}

	/**
	 * A context counts as valid when it exists and its parent view, if any, is still attached. A
	 * view not named "root" must have a superView, and any view must have an Android parent. A
	 * null parent view passes.
	 */
	public static boolean isValidCallContext(CallContext context) {

		if (context == null) {
			return false;
		}

		MOMLUIFrameLayout view = context.getParent();
		if (view != null && !view.id.equals("root") && view.superView == null) {
			// detach된 객체를 대상으로 할 수 없다.
			return false;
		}
		if (view != null && view.getParent() == null) {
			// detach된 객체를 대상으로 할 수 없다.
			return false;
		}

		return true;
	}

	/**
	 * Names are matched exactly and case-sensitively. executeFunctionItemWithLoop returns NONE for
	 * any other element, so unknown children are skipped.
	 */
	public static boolean isValidFunctionItemName(String name) {

		String names[] = { "CMD", "ELSECMD", "RETURN", "CONTINUE", "LOOP", "BREAK", "FUNCTIONITEM", "FUNCTIONCALL", "INIT" };
		int length = names.length;

		for (int i = 0; i < length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Passes no counter, so a LOOP item reached through here sets up its own counter.
	 */
	public final FlowControl executeFunctionItem(CallContext context, MomlElement item) {

		return executeFunctionItemWithLoop(context, item, null);
	}

	/**
	 * On each pass it tests the counter and the condition, sets the flow value for RETURN, BREAK
	 * or CONTINUE, picks cmd or elseCmd, and then either runs that command and the matching
	 * children now or posts them delayed. Afterwards it advances the loop. A counter passed in by
	 * the caller skips the LOOP setup.
	 */
	public final FlowControl executeFunctionItemWithLoop(CallContext parentContext, MomlElement item, ProgressCounter counter) {

		if (!isValidFunctionItemName(item.getName())) {

			return FlowControl.NONE;
		}

		FlowControl flowControl = FlowControl.NONE;
		boolean doWhile = false;
		boolean loop = false;
		String loopStep = null;
		boolean init = false;

		MOMLUIFrameLayout parent = item.getCallContext().getParent();
		// The item runs in a copy of the caller's context, re-parented to the item's own view.
		// Setting the parent, the from-function flag and the source position therefore leaves the
		// caller's context unchanged.
		final CallContext context = parentContext.copy();
		context.setParent(parent);
		context.setFromFunction(true);
		context.setSrcFileInfo(item.getFilePath(), item.getLineNumber(), item.getColumnNumber());
		if (item.getName().equals("LOOP")) {
			loop = true;
			if (counter == null) {
				init = true;
				counter = new ProgressCounter();

				// index="i=2" gives the label "i" and a start value of 2. index="i" sets only the
				// label. A "from" attribute, evaluated next, overrides any start value taken from
				// index.
				String index = item.getAttrValue("index");
				if (MOMLMisc.isNotEmpty(index)) {
					int i = index.indexOf('=');
					if (i >= 0) {
						counter.label = index.substring(0, i).trim();
						String def = index.substring(i + 1);
						if (MOMLMisc.isNotEmpty(def)) {
							counter.startValue = (float) ScriptEvaluator.evaluateNumber(context, def);
						}
					}
					else {
						counter.label = index;
					}
				}
				String from = item.getAttrValue("from");
				if (MOMLMisc.isNotEmpty(from)) {
					counter.startValue = (float) ScriptEvaluator.evaluateNumber(context, from);
				}
				String step = item.getAttrValue("step");
				// step defaults to 1. to and count become NaN when they are absent.
				counter.step = MOMLMisc.isNotEmpty(step) ? (float) ScriptEvaluator.evaluateNumber(context, step) : 1;
				String to = item.getAttrValue("to");
				if (MOMLMisc.isNotEmpty(to)) {
					counter.limitValue = (float) ScriptEvaluator.evaluateNumber(context, to);
				}
				else {
					counter.limitValue = Float.NaN;
				}
				String count = item.getAttrValue("count");
				if (MOMLMisc.isNotEmpty(count)) {
					counter.maxCount = (float) ScriptEvaluator.evaluateNumber(context, count);
				}
				else {
					counter.maxCount = Float.NaN;
				}
				counter.value = counter.startValue;
				counter.count = 0;

				if (counter.label != null) {
					// The loop variable is assigned in the parent context, for example label "i"
					// with value 2 evaluates "i=2.0", because a float is concatenated.
					ScriptEvaluator.evaluate(parentContext, counter.label + "=" + counter.value);
				}

				// The init expression is evaluated once here. loopStep is then reused to hold the
				// increment expression, which is evaluated after each pass.
				loopStep = item.getAttrValue("init");
				if (MOMLMisc.isNotEmpty(loopStep)) {
					ScriptEvaluator.evaluate(context, loopStep);
				}

				loopStep = item.getAttrValue("increment");
				init = true;
			}
			// Marks a freshly set-up LOOP. For such a loop, a BREAK from a child ends the loop and
			// a CONTINUE ends only the current pass, instead of both being passed up.
			doWhile = true;
		}

		String condition = item.getAttrValue("condition");
		boolean condOk = true;
		while (true) {
			condOk = true;
			if (counter != null) {
				condOk = counter.canContinue();
			}
			if (condOk && condition != null) {
				// A condition wrapped in braces is cut down to the text between the first "{" and
				// the first "}" after it; without that "}" it is evaluated as it is.
				int start = condition.indexOf("{");
				if (start >= 0) {
					int last = condition.indexOf("}", start);
					if (last > start) {
						condition = condition.substring(start + 1, last);
					}
				}
				String result = ScriptEvaluator.evaluate(context, condition);
				// Only "", "0" and "false" count as false. Any other text, such as "no", counts as
				// true.
				if (result.equals("") || result.equals("0") || result.equals("false")) {
					condOk = false;
				}
			}
			// These take effect only while the condition holds. An item without a condition always
			// holds.
			if (condOk && item.getName().equals("RETURN")) {
				flowControl = FlowControl.RETURN;
			}
			if (condOk && item.getName().equals("BREAK")) {
				flowControl = FlowControl.BREAK;
			}
			if (condOk && item.getName().equals("CONTINUE")) {
				flowControl = FlowControl.CONTINUE;
			}

			String func = item.getAttrValue(condOk ? "cmd" : "elseCmd");
			// With no command for the chosen branch and no children, the item ends here with the
			// flow value already set, which also ends a loop.
			if (!MOMLMisc.isNotEmpty(func) && item.getItemSize() == 0) {
				return flowControl;
			}

			long delay = -1;
			// init is true on the first pass of a freshly set-up loop, so the delay is not applied
			// on that pass.
			if (!init) {
				String delayString = item.getAttrValue("delay");
				if (delayString != null && delayString.length() > 0) {
					delay = ScriptEvaluator.evaluateLong(context, delayString);
				}
			}

			// delay stays -1 when the attribute is absent, so zero or a negative value means run
			// now.
			if (delay <= 0) {
				lastResult = functionItemExecute(context, item, func);

				int size = item.getItemSize();
				for (int i = 0; i < size; i++) {
					MomlElement childItem = (MomlElement) item.getItem(i);
					// ELSECMD children run only when the condition fails. All other children run
					// only when it holds.
					boolean isElse = childItem.getName().equals("ELSECMD");

					boolean doExec = true;
					if (condOk) {
						doExec = !isElse;
					}
					else {
						doExec = isElse;
					}
					if (!doExec) {
						continue;
					}

					FlowControl fc = executeFunctionItem(context, childItem);
					if (fc == FlowControl.RETURN) {
						return FlowControl.RETURN;
					}
					// Inside a freshly set-up loop, BREAK stops the whole loop and CONTINUE skips
					// this pass's remaining children. Elsewhere both are returned to the enclosing
					// item, and RETURN always propagates.
					if (doWhile) {
						if (fc == FlowControl.BREAK) {
							loop = false;
							break;
						}
						else if(fc == FlowControl.CONTINUE) {
							break;
						}
					}
					else {
						if (fc == FlowControl.BREAK) {
							return FlowControl.BREAK;
						}
						else if(fc == FlowControl.CONTINUE) {
							return FlowControl.CONTINUE;
						}
					}
				}
			}
			else {
				int lastContextId = ScriptEvaluator.getCurrentFunctionId();

				// The runner receives everything it needs to continue later: the command, the
				// context, the current function id, a cloned symbol table, the loop and condition
				// flags, the item and the counter. This call then stops looping.
				CommandBlockRunner runner = new CommandBlockRunner(this,
						context,
						func,
						lastContextId,
						MOMLScriptManager.cloneLocalSymbolTable(),
						doWhile && condOk,
						condOk,
						item,
						counter);
				momlContext.mainUIHandler.postDelayed(runner, delay);
				loop = false;
			}

			// The counter is advanced after each pass, and the loop continues only while
			// canContinue holds. The increment expression runs after that.
			if (loop && counter != null) {
				counter.advance(context);
				loop = counter.canContinue();
			}
			if (loop && MOMLMisc.isNotEmpty(loopStep)) {
				ScriptEvaluator.evaluate(context, loopStep);
			}
			// A false condition ends the loop, so a LOOP's condition works as a while test made
			// before each pass.
			if (!loop || !condOk) {
				break;
			}
			init = false;
		}

		return flowControl;
	}

	// (파라미터 없는) 함수를 실행
	public String functionExecute(CallContext context, String functionName) {

		// Returns "" in both cases. The run's last command text is left in lastResult.
		FunctionTable table = getFunctions(context, functionName);

		if (table == null) {
			return "";
		}

		List list = table.getItems();
		executeFunctionsInOrder(context, list);

		return "";
	}

	// (파라미터 없는) 함수를 실행
	public Object[] functionExecuteForJni(CallContext context, String functionName) {

		// ret[0] stays 0 unless the function has an item list and runs without throwing, in which
		// case it becomes STATUS_OK with lastResult's type name and value. A missing function or
		// an exception records an error on momlContext.
		Object ret[] = new Object[JniTypes.RESULT_SIZE];

		// 기본값 설정
		boolean result = false;
		ret[0] = 0;
		lastResult = "";

		try {
			FunctionTable table = getFunctions(context, functionName);

			if (table == null) {
				momlContext.setError("script.functionNotFound", null, "function." + functionName);
				return ret;
			}

			List list = table.getItems();
			if (list != null) {
				executeFunctionsInOrder(context, list);
				result = true;
			}

			if (result) {
				// script 값 설정
				ret[0] = JniTypes.STATUS_OK;
				ret[JniTypes.TYPE_INDEX] = lastResult.getClass().getName();
				ret[JniTypes.VALUE_INDEX] = lastResult;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			momlContext.setError("function.error", "Error in function", "function." + functionName);
		}

		return ret;
	}

	// 함수의 파라미터 인덱스를 구한다
	public int getParameterIndexForJni(CallContext context, String functionName, String paramName) {

		// Only the part after the last dot is looked up, so "page.onLoad" becomes "onLoad".
		// Returns -1 when no such function exists.
		int i = functionName.lastIndexOf('.');
		if(i != -1) {

			functionName = functionName.substring(i + 1);
		}

		FunctionTable table = getFunctions(context, functionName);

		if (table == null) {
			return -1;
		}

		return table.getParameterIndex(paramName);
	}

	/**
	 * What a function item tells the items around it: go on, or return, break or continue.
	 */
	public enum FlowControl
	{
		NONE, RETURN, BREAK, CONTINUE
	}
}
