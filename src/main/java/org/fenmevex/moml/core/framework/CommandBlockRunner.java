/*
 * Runs one pass of a script command block, usually one loop iteration, while holding the UI update
 * lock. It sets up the evaluation level and the block's local symbol table, executes the block's
 * items, and lets each item's flow-control result decide whether another pass follows. When
 * another pass follows, it advances the counter, evaluates the block's "increment" attribute and
 * hands the block back to the manager's loop. The finally block restores the previous level,
 * symbol table and lock.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CommandBlockRunner implements Runnable {
    private MOMLFuncManager manager;
    private final CallContext context;
    private final String scriptName;
    private final int level;
    private final int symbolTableId;
    private final boolean conditional;
    private final boolean expected;
    private final MomlElement items;
    private final ProgressCounter counter;

    public CommandBlockRunner(MOMLFuncManager manager, CallContext cc, String name, int lev, int tableId, boolean cond, boolean valid, MomlElement items, ProgressCounter counter) {
        this.manager = manager;
        this.context = cc;
        this.scriptName = name;
        this.level = lev;
        this.symbolTableId = tableId;
        this.conditional = cond;
        this.expected = valid;
        this.items = items;
        this.counter = counter;
    }

    @Override
    public final void run() {
        // When the call context is no longer valid the block is skipped before any lock or
        // symbol-table change, so the finally block has nothing to undo.
        if (!MOMLFuncManager.isValidCallContext(this.context)) {
            return;
        }
        UiUpdateLock uiManager = MOMLFuncManager.getMomlContext(this.manager).getUIManager();
        // Holding the lock across the whole pass groups the UI changes made by the items until
        // unlock in the finally block.
        uiManager.lock();
        ScriptEvaluator.enterLevel(this.level);
        boolean localSymbolTables = true;
        // Switches to the symbol table saved for this block and keeps the previous id in table, so
        // the caller's variables come back afterwards.
        int table = MOMLScriptManager.restoreLocalSymbolTable(this.symbolTableId, false);
        try {
            // A further pass is only wanted for a conditional block whose condition held. For
            // example, cond true and valid false gives false, so the block runs once with no
            // follow-up.
            boolean shouldExecute = this.conditional && this.expected;
            // The block element itself is run through runFunctionItem before its children are
            // stepped through.
            MOMLFuncManager.runFunctionItem(this.manager, this.context, this.items, this.scriptName);
            int size = this.items.getItemSize();
            int i = 0;
            while (true) {
                if (i >= size) {
                    break;
                }
                MomlElement element = (MomlElement) this.items.getItem(i);
                // ELSECMD items run only when the condition did not hold, all others only when it did
                if (this.expected != element.getName().equals("ELSECMD")) {
                    MOMLFuncManager.FlowControl status = this.manager.executeFunctionItem(this.context, element);
                    // BREAK and RETURN end this pass and cancel the next one.
                    if (status == MOMLFuncManager.FlowControl.BREAK || status == MOMLFuncManager.FlowControl.RETURN) {
                        shouldExecute = false;
                        break;
                    }
                    // CONTINUE ends this pass early but keeps shouldExecute, so the loop still
                    // advances and goes on.
                    if (status == MOMLFuncManager.FlowControl.CONTINUE) {
                        break;
                    }
                }
                i++;
            }
            // The order matters: the counter steps first, then the increment expression runs, and
            // only then does the manager decide whether to start the next pass.
            if (shouldExecute) {
                if (this.counter != null) {
                    this.counter.advance(this.context);
                }
                // An example increment attribute is "i=i+1"; a missing or empty attribute skips
                // this step.
                String incrementAttr = this.items.getAttrValue("increment");
                if (MOMLMisc.isNotEmpty(incrementAttr)) {
                    ScriptEvaluator.execute(this.context, incrementAttr);
                }
                this.manager.executeFunctionItemWithLoop(this.context, this.items, this.counter);
            }
        } finally {
            // The level, the table and the lock are given back also when an item throws.
            ScriptEvaluator.leaveLevel(this.level);
            // When no local table is active after the pass, the previous table is restored with
            // the flag false.
            if (MOMLScriptManager.getLocalSymbolTableId() <= 0) {
                localSymbolTables = false;
            }
            MOMLScriptManager.restoreLocalSymbolTable(table, localSymbolTables);
            uiManager.unlock();
        }
    }
}
