package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AnnotationPropertyDriver;
import com.bea.workshop.common.ui.propeditor.driver.AnnotationPropertySource;
import com.bea.workshop.common.ui.propeditor.driver.ArrayTypePropertySource;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.driver.IEnableTestable;
import com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata;
import com.bea.workshop.common.ui.propeditor.driver.PotentialAnnotationMetadata;
import com.bea.workshop.common.ui.propeditor.driver.PotentialAnnotationPropertySource;
import com.bea.workshop.common.util.logging.LoggingService;

import java.io.File;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;
import org.osgi.framework.Bundle;

/**
 * A viewer suitable for use with a property sheet page. This viewer presents
 * entries in a hierarchical, categorized layout. Optionally, the viewer will
 * present in a flat layout when the categories are hidden.
 */
class PropertySheetViewer extends Viewer {
    /**
     * The current input.
     */
    private Object input[];

    /**
     * The root entry for the viewer.
     */
    private IPropertySheetEntry rootEntry;
    
    /**
     * The most recently created instance of the viewer.
     */
    private static PropertySheetViewer propertySheetViewer;

    /**
     * The current list of categories.
     */
    private PropertySheetCategory[] categories;

    /**
     * The tree control.
     */
    private Tree tree;

    /**
     * The cell editor handler.
     */
    private TreeEditor treeEditor;

    private Composite mainComposite;
    private GridData gridData;

    /**
     * Column labels
     */
    private static String[] columnLabels = new String[] { //$NON-NLS-1$
        PropertiesMessages.getString("PropertyViewer.value"), //$NON-NLS-1$
        PropertiesMessages.getString("PropertyViewer.property") }; //$NON-NLS-1$

    /**
     * Name for the default category (named miscellaneous).
     */
    private static String MISCELLANEOUS_CATEGORY_NAME = PropertiesMessages
            .getString("PropertyViewer.misc"); //$NON-NLS-1$

    /**
     * Index of the column in which the cell editor appears. Defaults to 1 and
     * is 0 when the cell editor is shown in the first column.
     */
    private int columnToEdit = 1;

    /**
     * Text which appears at the top of the property sheet.
     */
    private Label statusLabel;

    /**
     * Current cell editor, or <code>null</code>.
     */
    private CellEditor cellEditor;

    /**
     * The listener to receive notification from property sheet entries.
     */
    private IPropertySheetEntryListener entryListener;

    /**
     * Cell editor listener (implementation of <code>ICellEditorListener</code>).
     */
    private ICellEditorListener editorListener;

    /**
     * <code>true</code> indicates this viewer is in categorized mode.
     */
    private boolean isShowingCategories = true;

    private IStatusLineManager statusLineManager;

    private ListenerList activationListeners = new ListenerList();
    
    private String annotation = null;
    private String _parentName;
    private boolean _isParentAnnotation;
    String _nameOfAnn = "";    //$NON-NLS-1$
    /**
     * Colors used for the entries in the tree.
     */
    Color DARK_GRAY = null;  //for parents & labels
    Color LIGHT_GRAY = null; //for annotations
    /**
     * The icon of parent annotation rows, made once and released with the colors.
     */
    Image parentImage = null;


    /**
     * Constructs the viewer inside the given parent.
     * 
     * @param parent
     *            the composite that holds the status label and the tree.
     */
    public PropertySheetViewer(Composite parent) {
        // The static reference always points to the most recently constructed viewer.
        propertySheetViewer = this;
        createContent(parent);


        // The status label was added first, so the one-column grid places it above the tree.
        tree = new Tree(mainComposite, SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
        tree.setLayoutData(gridData);
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.setHelp( tree, "com.bea.workshop.common.ui.propeditor.annotations_view_context" ); //$NON-NLS-1$
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);

        //
        //	Adding a double click listener to open a java editor.
        //
        tree.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				// annotation is non-empty only after an item that has children was selected. A
				// dotted parent name becomes a path with the host's separator, so "a.b.C" becomes
				// "/a/b/C.java" here.
				if(annotation != null && !annotation.equals("") && _parentName != null){ //$NON-NLS-1$
					String qualifiedPath = _parentName.replace('.', File.separatorChar);
					String  suffixedqualifiedPath =  File.separator + qualifiedPath +".java"; //$NON-NLS-1$
					openInEditor(suffixedqualifiedPath);
				}
			}
        });
        
        //
        //	Adding a listener, so that we know which item is selected at any point of time.
        //
        tree.addSelectionListener(new SelectionAdapter(){
        	public void widgetSelected(SelectionEvent e) {
        		TreeItem treeItem = (TreeItem)e.item;
        		// annotation keeps the text only of items that have children. Selecting a leaf
        		// clears it.
        		if(treeItem.getItemCount() != 0){
	        		annotation = treeItem.getText();
	        	}else {
	        		annotation = ""; //$NON-NLS-1$
	        	}
        	}
        });
        
        
        //
        //	Adding a listener to select the node (annotation/attribute) if it is expanded/collapsed.
        //
        
        tree.addListener(SWT.Collapse, new Listener(){
        	public void handleEvent(Event event) {
        		// Expanding or collapsing a node also selects it.
        		tree.setSelection(new TreeItem[]{(TreeItem)event.item});
        	}
        });
        
        tree.addListener(SWT.Expand, new Listener(){
        	public void handleEvent(Event event) {
        		tree.setSelection(new TreeItem[]{(TreeItem)event.item});
        	}
        });
        
        addColumns();
        hookControl();

        // for cell editor activation
        treeEditor = new TreeEditor(tree);
        createEntryListener();
        createEditorListener();
        
        // These colors belong to this viewer and must be released through disposeColors.
        DARK_GRAY = new Color(tree.getDisplay(),new RGB(128,128,128));
        LIGHT_GRAY = new Color(tree.getDisplay(),new RGB(240,240,240));
    }

    /**
     * Activates the given cell editor at the given item in the table tree.
     * <p>
     * The following steps are taken, in order, to find the control:
     * <p>
     * <ul>
     * <li> ask cellEditor for layout information and use if available.
     * <li> call cellEditor.getControl to get control to set focus, and use that
     * as the control.
     * </ul>
     */
    private void activateCellEditor(TreeItem item) {
        // No editor is opened while the edit manager is locked.
        if (EditManager.getEditManager().isLocked())
            return;
        tree.showSelection();
        IPropertySheetEntry activeEntry = (IPropertySheetEntry) item.getData();
        cellEditor = activeEntry.getEditor(tree);
        if (cellEditor == null)
            return;

        cellEditor.activate();
        Control control = cellEditor.getControl();
        // An editor without a control is deactivated and dropped, so cellEditor stays null when no
        // editor is placed.
        if (control == null) {
            cellEditor.deactivate();
            cellEditor = null;
            return;
        }

        // The listener is attached before the editor is shown, so a cancel reaches
        // deactivateCellEditor.
        cellEditor.addListener(editorListener);
        CellEditor.LayoutData layout = cellEditor.getLayoutData();
        treeEditor.horizontalAlignment = layout.horizontalAlignment;
        treeEditor.grabHorizontal = layout.grabHorizontal;
        treeEditor.minimumWidth = layout.minimumWidth;
        treeEditor.setEditor(control, item, columnToEdit);
        setErrorMessage(cellEditor.getErrorMessage());
        cellEditor.setFocus();        
        fireCellEditorActivated(cellEditor);
    }

    /**
     * Returns the instance of property sheet viewer.
     */
    protected static PropertySheetViewer getPropertySheetViewer(){
        return propertySheetViewer;
    }
    
    /**
	 * Add the cell editor activation listener.
	 */
	void addActivationListener(ICellEditorActivationListener listener) {
		activationListeners.add(listener);
	}	
    
    /**
     * Expands the view tree to the first level.
     */
    public void expandTreeFirstLevel() {
        TreeItem[] m_treeItems = this.tree.getItems();
        for( final TreeItem node : m_treeItems ){
            if( !node.getExpanded() ) {
                expandTreeNode( node );
            }
        }
    }

    /**
     * Finds a top level tree item with the given text in the given tree.
     * 
     * @param parent
     * The parent tree control to search under for the item.
     * @param text
     * The display text of the tree item to find.
     * @return The tree item that was found or <code>null</code> if it could
     * not be found.
     */
    private static TreeItem findTreeItem( final Tree parent,
                                          final String text ,final int relativeNumber , final int totalNumber ,final boolean flag ) {
		// Finds the relativeNumber-th top-level item whose text equals the given text. Counts
		// below 1, or a relativeNumber greater than totalNumber, give null at once. With flag
		// false the match is returned as soon as it is reached. With flag true the whole row is
		// counted, and the result is null unless exactly totalNumber items carry that text.
		// Example: text "x", relativeNumber 2, totalNumber 3 over items x, y, x, x returns the
		// second x; with only two x items it returns null.
		int count1 = relativeNumber;
		int count2 = totalNumber;
		TreeItem temp = null;
		if((count1<1) || (count2<1) || (count1 > count2) ){
			return null;
		}

        TreeItem[] m_treeItems = parent.getItems();
        for( final TreeItem node : m_treeItems ){   
            if( node.getText().equals( text ) ){
	            	count1-- ;
	            	count2-- ;
		            if(count1 == 0){
		            	temp = node;
		            	if(!flag){
		            		return node;
		            	}
		            }
            	
            }
        } 
        if(count2 == 0 )
        	return temp;
        else
        	return null;
    } // end findTreeItem
    
    /**
     * Finds a child tree item with the given text under the given item.
     * 
     * @param parent
     * The parent tree item to search under for the item.
     * @param text
     * The display text of the tree item to find.
     * @return The tree item that was found or <code>null</code> if it could
     * not be found.
     */
    private static TreeItem findTreeItem( final TreeItem parent,
                                          final String text , final int relativeNumber , final int totalNumber , final boolean flag) {
    		// Same count checks as the top-level variant, searching only the direct children of
    		// the given item. With flag false the relativeNumber-th match is returned as soon as
    		// it is reached. Otherwise fewer than totalNumber matches give null.
    		int count1 = relativeNumber;
    		int count2 = totalNumber;
    		TreeItem temp = null;
    		if((count1<1) || (count2<1) || (count1 > count2) ){
    			return null;
    		}

	        TreeItem[] m_treeItems = parent.getItems();
	        for( final TreeItem node : m_treeItems ){
	            if( node.getText().equals( text ) ){
	            	count1-- ;
	            	count2-- ;
	            	if(count1 == 0){
	            		temp = node;
	            		if(!flag){
	            			return node;
	            		}
	            	}
	            }
	        }
	        if(count2 > 0 )
	        	return null;
	        else
	        	return temp;
    } // end findTreeItem

    private static TreeItem findTreeItem( final Tree parent,
                                          final String text ) {
        TreeItem returnItem = null;

        TreeItem[] m_treeItems = parent.getItems();
        for( final TreeItem node : m_treeItems ){
            if( node.getText().equals( text ) ) {
                return node;
            }
            // Depth-first search. Each item is compared before its children, so the first match in
            // pre-order wins.
            returnItem = findTreeItem( node, text );
            if( returnItem != null ) {
                return returnItem;
            }
        } // end for each tree item
        return null;

    } // end findTreeItem

    private static TreeItem findTreeItem( final TreeItem parent,
                                          final String text ) {
        TreeItem returnItem = null;
        TreeItem[] _childNodes = parent.getItems();
        for( final TreeItem childNode : _childNodes ){
            if( childNode.getText().equals( text ) ) {
                return childNode;
            }

            returnItem = findTreeItem( childNode, text );
            if( returnItem != null ) {
                return returnItem;
            }
        } // end for each tree item
        return null;

    } // end findTreeItem

    protected TreeItem getFirstSelectedItem() {
        TreeItem[] selectedItems = tree.getSelection();
        if( selectedItems.length > 0 )
            return selectedItems[0];
        else
            return null;
    }

    /**
     * Children must exist before expanding, because a programmatic expand does not fire
     * handleTreeExpand.
     */
    public void expandTreeNode( TreeItem treeNode ) {
        createChildren( treeNode );
        treeNode.setExpanded( true );
    }

    /**
     * Gets the path from the first selected item up to the root of the tree.
     * 
     * @return the path, or <code>null</code> if nothing is selected
     */
    public ArrayList<LevelElement> getTreeSelectionState() {
        int level = 1;
        ArrayList<LevelElement> levelElement = new ArrayList<LevelElement>();
        TreeItem selectedItem = getFirstSelectedItem();
		
        if( selectedItem == null )
            return null;

        // The path runs from the selected item up to the root. Level 1 is the selected item, so
        // levels here count upward, unlike getTreeExpandedState.
        do {
        	levelElement.add(new LevelElement(level++,selectedItem.getText()));
        	setRelativeNumber(levelElement,levelElement.size() - 1,selectedItem);
            selectedItem = selectedItem.getParentItem();
        } while( selectedItem != null );

        return levelElement;
    }

    /**
     * Used to set a particular node (locate based on the list
     * of descriptions starting from root) to selected state.
     * 
     * @param selectionState
     */
    public void setTreeSelectionState( ArrayList<LevelElement> selectionState ) {
        TreeItem prevItem = null, currItem = null;
        if( selectionState == null )
            return;

        /*
         * The selection state list has the top level item's name at its end,
         * so we search at level 1 for an item of name specified at position size, then
         * we search at level 2 for an item of name specified at position size -1 ...etc until we reach
         * the leaf we specified.
         */
        for( int i = selectionState.size() ; i > 0  ; i-- ){
        	
        	// The loop walks the list from its end, which is the top-level item, down to the leaf.
        	// Each found item is expanded first, so that its children exist to be searched at the
        	// next level.
        	prevItem = currItem;
            if( prevItem == null )
            	currItem = findTreeItem( tree, selectionState.get(i-1).getName() ,
            			selectionState.get(i-1).getRelativeNumber() , selectionState.get(i-1).getTotalNumber(), true );
            else
            	currItem = findTreeItem( prevItem, selectionState.get(i-1).getName() ,
            			selectionState.get(i-1).getRelativeNumber() , selectionState.get(i-1).getTotalNumber(), true );
            
            // If a level cannot be found, the deepest ancestor found so far is selected instead.
            if(currItem == null){
            	currItem = prevItem;
            	break;
            }	           

            if( i > 0 && !currItem.getExpanded() ) {
                expandTreeNode( currItem );
            }
        } // end for each name
        if(currItem != null)
			tree.setSelection(new TreeItem[]{currItem});

    } // end setTreeSelectionState

    /**
     * Goes through the tree and pulls out the descriptor labels
     * for all tree elements which are expanded. This is useful when
     * the tree is about to be rebuilt (for example if a file
     * is modified externally and reloaded in the editor).
     * They can then be used to set the expanded state of the tree
     * when it comes back, without needing prior knowledge about the
     * tree's structure.
     * 
     * @return List of the expanded items with their levels.
     */
    public ArrayList<LevelElement> getTreeExpandedState() {
        ArrayList<LevelElement> levelElement = new ArrayList<LevelElement>();
        for( final TreeItem item : tree.getItems() ){
            getTreeExpandedStateInternal( levelElement, item, 1 );
        } 
        return levelElement;
    } // end getTreeExpandedState

    /**
     * If the tree item is expanded, add it into the list
     * with its level in the tree and the same for its sub-elements.
     * To improve performance, sub-elements are only gone through
     * if the parent is.
     * 
     * @param levelElement
     * @param item
     * @param level
     */
    private void getTreeExpandedStateInternal( ArrayList<LevelElement> levelElement,
                                               TreeItem item,
                                               int level ) {
        // Produces a pre-order list with top-level items at level 1. The children of a collapsed
        // item are not visited, even if they were expanded themselves.
        if( item.getExpanded() ) {
        	levelElement.add(new LevelElement(level,item.getText()));
        	setRelativeNumber(levelElement,levelElement.size() - 1,item);
            TreeItem[] children = item.getItems();
            for( final TreeItem treeItem : children ) {
                getTreeExpandedStateInternal( levelElement,
                                              treeItem,
                                              level + 1 );
            } // end for each child
        } // end if the item is expanded
    } // end getTreeExpandedState
    
    /*
     * Records the position of the item among its siblings of the same name
     * and the number of such siblings.
     */
    private void setRelativeNumber(ArrayList<LevelElement> levelElement , int index , TreeItem item ){
    	// Records the item's 1-based position among siblings with the same text, and how many such
    	// siblings there are. Example: siblings a, b, a, a with the item as the third child give
    	// position 2 of 3. Top-level items have no parent item, so nothing is recorded for them
    	// here.
    	TreeItem parent = item.getParentItem();
    	int count1 = 0;
    	if(parent == null)
    		return;
    	TreeItem[] m_treeItems = parent.getItems();
    	for(int i=0 ; i < m_treeItems.length ; i++){
    		if(m_treeItems[i].getText().equals(item.getText()))
    			count1++;
    		if(m_treeItems[i].equals(item)){
    			levelElement.get(index).setRelativeNumber(count1);
    		}	
    	}
    	levelElement.get(index).setTotalNumber(count1);
    	return;

    }
    
    /**
     * These statics are one shared cursor over the list passed to setTreeExpandedState, used by
     * all instances. setTreeExpandedState resets them before each walk, and the recursion below
     * reads and advances them in place.
     */
    static int currLevel = 0;
    static int prevLevel = 0;
    static int currIndex = 0;

    /**
     * Sets the state of the tree to the state specified by the list.
     * 
     * @param levelElement
     */
    public void setTreeExpandedState( ArrayList<LevelElement> levelElement ) {
        currLevel = 0;
        prevLevel = 0;
        currIndex = 0;
        setTreeExpandedStateInternal( levelElement, null );
    }

    /**
     * Consumes the pre-order list from currIndex while its entries are children of parent. A level
     * 1 entry is looked up among the tree's top-level items, and any deeper entry among parent's
     * children. It stops as soon as the next entry is not deeper than the current level.
     */
    private void setTreeExpandedStateInternal( ArrayList<LevelElement> levelElement, TreeItem parent ) {
    	LevelElement currElement ;
        if(!(levelElement != null && levelElement.size() > currIndex && levelElement.get(currIndex).getLevel() > currLevel))
        	return;
        
        	currElement = incrementIndex( levelElement );
            
            while( currLevel != 0 && prevLevel <= currLevel ){
	        	TreeItem currItem = null;
	        	if(currLevel == 1)
	            	currItem = findTreeItem( tree, currElement.getName(), currElement.getRelativeNumber() , currElement.getTotalNumber(),false);
				else		
	                currItem = findTreeItem( parent, currElement.getName(), currElement.getRelativeNumber() , currElement.getTotalNumber(),false);
	            
	            if( currItem != null ) {
	                expandTreeNode( currItem );
	                setTreeExpandedStateInternal( levelElement, currItem );
	            } else{
	            	// The recorded item no longer exists, so its recorded descendants are skipped.
	            	// Otherwise they would be looked up under the wrong parent.
	            	currIndex = skipTillLevel(levelElement, currLevel, currIndex  );
	            }
	            if(levelElement.size() <= currIndex)
	            	return;
	            currElement = incrementIndex( levelElement );
            }
    } // end setTreeExpandedState

    /**
     * If currIndex refers to the beginning of a block of children
     * then incrementIndex() will return the first element representing the
     * first child. Also the statics are updated to keep track of the current
     * and previous levels.
     * 
     * @param levelElement
     * @return the element at the current index
     */
    private LevelElement incrementIndex( ArrayList<LevelElement> levelElement ) {
    	LevelElement element = levelElement.get( currIndex );
        prevLevel = currLevel;
        currLevel = element.getLevel();
        currIndex++;
        return element;
    }

    /**
     * Moves the list pointer past all elements deeper than the given level,
     * so that it is pointing to the element representing the
     * next sibling.
     * 
     * @param levelElement
     * @param level
     * @param currIndex
     * @return the new index
     */
    private static int skipTillLevel( ArrayList<LevelElement>  levelElement, int level, int currIndex ) {
        // Stops at the first entry at or above the given level, or at the end of the list.
        while( levelElement != null && levelElement.size() > currIndex
               && levelElement.get( currIndex ).getLevel() > level ) {
            currIndex++;
        }
        return currIndex;
    }

    /**
     * Set the attributes of each column in the table.
     */
    private void addColumns() {
        TreeColumn[] treeColumns = tree.getColumns();

        for( int i = 0; i < columnLabels.length; i++ ) {
            String columnLabel = columnLabels[i];
            if( columnLabel != null ) {
                TreeColumn column;
                if( i < treeColumns.length ) {
                    column = treeColumns[i];
                } else {
                    // Each new column is inserted at index 0, so columnLabels fills the tree in
                    // reverse order. The property name ends up in column 0 and the value in column
                    // 1, which is the layout adjustFont and columnToEdit assume.
                    column = new TreeColumn( tree, SWT.NONE, 0 );
                }

                column.setText( columnLabel );
            }
        } // end for each column

        tree.addControlListener( new ControlAdapter() {
            public void controlResized( ControlEvent e ) {
                super.controlResized( e );

                /* if either column is not sized correctly */
                if( tree.getColumn( 0 ).getWidth() == 0
                    || tree.getColumn( 1 ).getWidth() == 0 ) {
                    /*
                     * get the control size
                     */
                    Rectangle r = tree.getBounds();
                    /*
                     * set the first column to 40% of the width and give
                     * the rest to the second one
                     */
                    TreeColumn[] cols = tree.getColumns();
                    // Runs only while a column still has zero width, so a width the user sets
                    // later is not overwritten. Example: a tree 500 pixels wide gives columns of
                    // 200 and 296.
                    cols[0].setWidth( r.width * 40 / 100 );
                    cols[1].setWidth( r.width - cols[0].getWidth() - 4 );
                }
            }
        } );
    }

    /**
     * Applies the cell editor value into the model.
     */
    private void applyEditorValue() {
        if (EditManager.getEditManager().isLocked())
            return;
        TreeItem treeItem = treeEditor.getItem();
        if (treeItem == null || treeItem.isDisposed())
            return;
        IPropertySheetEntry entry = (IPropertySheetEntry) treeItem.getData();
        entry.applyEditorValue();
    }

    /**
     * Creates the children for the given item in the tree and also disposes of
     * any placeholder.
     */
    private void createChildren(Widget item) {
        // get the data to create its children
        TreeItem[] childItems;
        if (item == tree) {
            childItems = tree.getItems();
        } else {
            childItems = ((TreeItem) item).getItems();
        }

        // Children are built lazily. A first child with data means they already exist. A first
        // child with null data is the placeholder that only makes the expand sign appear, and it
        // is disposed before the real items are created at indexes 0..n-1.
        if (childItems.length > 0) {
            Object data = childItems[0].getData();
            if (data != null)
                return;
            childItems[0].dispose();
        }

        // now should contain a placeholder with null data
        Object itemData = item.getData();
        List children = getChildren(itemData);
        if (children.isEmpty())
            return;

        for (int i = 0; i < children.size(); i++) {
            createItem(children.get(i), item, i);
        }
    }

    /**
     * Creates the cell editor listener
     */
    private void createEditorListener() {
        editorListener = new ICellEditorListener() {
            public void applyEditorValue() {
            	// not interested
            }

            public void cancelEditor() {
                deactivateCellEditor();
            }

            public void editorValueChanged(boolean oldValidState, boolean newValidState) {

            }
        };
    }

    /**
     * Creates the entry listener
     */
    private void createEntryListener() {
        entryListener = new IPropertySheetEntryListener() {
            public void childEntriesChanged(IPropertySheetEntry node) {
                // A change at the root rebuilds the top level. Deeper nodes whose items have not
                // been created yet are skipped, because findItem returns null for them.
                if (node == rootEntry) {
                    updateChildrenOf(node, tree);
                } else {
                    // find the subtree to be updated
                    TreeItem item = findItem(node);
                    // could be a category or entry

                    if (item != null)
                        updateChildrenOf(node, item);
                }
            }

            public void valueChanged(IPropertySheetEntry node) {
                TreeItem item = findItem(node);
                if (item != null)
                    updateEntry(node, item);
            }

            public void errorMessageChanged(IPropertySheetEntry entry) {
                setErrorMessage(entry.getErrorText());
            }
        };
    }

    /**
     * Creates item to correspond to a child particular node in the tree. Also
     * hooks up a listener on the given node.
     */
    private void createItem(Object node, Widget parentItem, int index) {
        TreeItem item;
        if (parentItem instanceof TreeItem)
            item = new TreeItem((TreeItem) parentItem, SWT.NONE, index);
        else
            item = new TreeItem((Tree) parentItem, SWT.NONE, index);
        item.setData(node);

        if (node instanceof PropertySheetEntry) {
            PropertySheetEntry entry = (PropertySheetEntry) node;
            entry.addPropertySheetEntryListener(entryListener);
            adjustFont(item, entry);
        }

        if(node instanceof IPropertySheetEntry)
        	updateEntry((IPropertySheetEntry) node, item);
        else
        	updateCategory((PropertySheetCategory)node , item);
        }

	/**
	 * Besides choosing fonts and colors, this records state that other handlers read. A parent
	 * PotentialAnnotationPropertySource sets _nameOfAnn, which is the simple name after the last
	 * dot (for example "a.b.Foo" becomes "Foo"), and sets _parentName. Every
	 * PotentialAnnotationPropertySource sets _isParentAnnotation. Entries of other kinds leave all
	 * three at their previous values.
	 */
	private void adjustFont(TreeItem item, PropertySheetEntry entry) {
		Color backgroundColor = item.getBackground();
		Color foregroundColor = item.getForeground();
		
		String label = PropeditorPlugin.ID_FONT_NORMAL;  //for label of an entry
		String value = PropeditorPlugin.ID_FONT_NORMAL;  //for value of an entry
		
		Object coreValue = entry.getDescriptor().getId();
		
		//
		//	choose fonts and colors by the kind of the adapted value
		//
		if(coreValue instanceof PotentialAnnotationPropertySource) {
			PotentialAnnotationMetadata pot = ((PotentialAnnotationPropertySource)coreValue).get_metadata();
			_isParentAnnotation  = pot.isParent();  
			backgroundColor  = LIGHT_GRAY;
			if(!_isParentAnnotation){
				value = PropeditorPlugin.ID_FONT_ITALIC; //italic face for the label and value but not for the parent node
				label = PropeditorPlugin.ID_FONT_ITALIC;
			}
			else{
                _nameOfAnn = pot.getAnnotationName();
    			_nameOfAnn = _nameOfAnn.substring(_nameOfAnn.lastIndexOf(".") +1); //$NON-NLS-1$
                _parentName = pot.getParentName();
				value = PropeditorPlugin.ID_FONT_BOLD;
				label = PropeditorPlugin.ID_FONT_BOLD;
				foregroundColor = DARK_GRAY;
			}
			
		}else if(coreValue instanceof AnnotationPropertySource && !(coreValue instanceof ArrayTypePropertySource)){
			int nodeType = ((AnnotationPropertySource)coreValue).getMetadata().getNodeType();
			
			if(!((AnnotationPropertySource)coreValue).isEnabled()) {
				value = PropeditorPlugin.ID_FONT_NORMAL;
				label = PropeditorPlugin.ID_FONT_NORMAL;
				backgroundColor = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
				foregroundColor = DARK_GRAY;
			
			}else{
				backgroundColor = LIGHT_GRAY;
			}
			
			// an annotation in the source is shown in bold, a potential one in normal face;
			// a potential one not in the source also gets the list background
			if(nodeType == IPropertyMetadata.NORMAL_ANNOTATION_IN_CURRENT_SRC){			
				// The node-type checks run after the enabled check, so they decide the font even
				// for disabled nodes. A potential annotation not in the source also replaces the
				// background chosen above.
				value = PropeditorPlugin.ID_FONT_BOLD;
				label = PropeditorPlugin.ID_FONT_BOLD;
			}else if(nodeType == IPropertyMetadata.POTENTIAL_ANNOTATION_IN_CURRENT_SRC){  
				value = PropeditorPlugin.ID_FONT_NORMAL;
				label = PropeditorPlugin.ID_FONT_NORMAL;
				
			}else if(nodeType == IPropertyMetadata.POTENTIAL_ANNOTATION_NOT_IN_CURRENT_SRC){
				value = PropeditorPlugin.ID_FONT_NORMAL;
				label = PropeditorPlugin.ID_FONT_NORMAL;
				backgroundColor =PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			}
				
		}else if(coreValue instanceof IEnableTestable){ /*If node is IEnableTestable, but not enabled,
		make the font color dark gray.*/
			if(!((IEnableTestable)coreValue).isEnabled())
				foregroundColor = DARK_GRAY;
			
			// Shows the value in normal face when only a default value applies, and in bold when a
			// current value is set.
			if(coreValue instanceof AttributeMetadata){
				AttributeMetadata attribute = (AttributeMetadata)coreValue;
				if(attribute.getCurrentValue() == null && (attribute.getDefaultValue() != null)) {
					value = PropeditorPlugin.ID_FONT_NORMAL;
				}
				else {
					value = PropeditorPlugin.ID_FONT_BOLD;
				}
			}
			else{			
				value = PropeditorPlugin.ID_FONT_BOLD;
			}

			label = PropeditorPlugin.ID_FONT_NORMAL;
			
		}
		
		// column 0 holds the label, column 1 the value
		item.setFont(0,JFaceResources.getFont(label));
		item.setFont(1,JFaceResources.getFont(value));
		item.setBackground(backgroundColor);        //background color for annotations and their fields
		item.setForeground(foregroundColor);        //for labels & parents
	}

    /**
     * Deactivate the active cell editor.
     */
    void deactivateCellEditor() {
        // Does nothing unless the tree editor currently holds a live control, so cellEditor is
        // released only along with a placed control.
        Control control = treeEditor.getEditor();
        if (control == null || control.isDisposed())
            return;
        treeEditor.setEditor(null, null, columnToEdit);
        if (cellEditor != null) {
            cellEditor.deactivate();
            // Activation listeners are told before this viewer's own listener is removed and the
            // field cleared.
            fireCellEditorDeactivated(cellEditor);
			cellEditor.removeListener(editorListener);
            cellEditor = null;
        }
        setErrorMessage(null);
    }

    /**
     * Notify the listener that the selection has changed
     */
    private void entrySelectionChanged() {
        SelectionChangedEvent selectionChangedEvent = new SelectionChangedEvent(
                this, getSelection());
        this.fireSelectionChanged(selectionChangedEvent);
    }

    /**
     * Return the TreeItem that this entry appears as.
     */
    private TreeItem findItem(IPropertySheetEntry item) {
        TreeItem[] items = tree.getItems();
        for( TreeItem treeItem : items )
        {
            TreeItem find = findItem(item, treeItem);
            if (find != null) {
                return find;
            }
        }
        return null;
    }

    /**
     * Return the TreeItem that this entry appears as, given a starting point.
     */
    private TreeItem findItem(IPropertySheetEntry item, TreeItem start) {
        // determine if this is the passed element
        if (item == start.getData())
            return start;

        // check the children
        TreeItem[] items = start.getItems();
        for( TreeItem childItem : items )
        {
            TreeItem find = findItem(item, childItem);
            if (find != null)
                return find;
        }

        return null;
    }

    /**
     * Notifies any cell editor activation listeners that a cell editor has been activated.
     */
    private void fireCellEditorActivated(CellEditor activatedCellEditor) {
		Object[] listeners = activationListeners.getListeners();
		for (Object listener : listeners) {
			((ICellEditorActivationListener) listener)
					.cellEditorActivated(activatedCellEditor);
		}
    }

    /**
     * Notifies any cell editor activation listeners that a cell editor has been deactivated.
     */
    private void fireCellEditorDeactivated(CellEditor activatedCellEditor) {
		Object[] listeners = activationListeners.getListeners();
		for (Object listener : listeners) {
			((ICellEditorActivationListener) listener)
					.cellEditorDeactivated(activatedCellEditor);
		}
    }
    
    /**
	 * Return the active cell editor or <code>null</code>.
	 * 
	 */
	public CellEditor getActiveCellEditor() {
		return cellEditor;
	}    
    

    /**
     * Return the children for a given node (entry or category). Will return
     * only valid properties in a flat format.
     */
    private List getChildren(Object itemData) {
        IPropertySheetEntry node = null;
        PropertySheetCategory category = null;
        if (itemData instanceof IPropertySheetEntry)
            node = (IPropertySheetEntry) itemData;
        else
            category = (PropertySheetCategory) itemData;

        List children;
        if (category == null)
            children = getChildren(node);
        else
            children = getChildren(category);

        return children;
    }

    /**
     * Return the children for a given entry. Will return a list of either
     * categories or filtered properties.
     * 
     * param entry The entry to obtain the children of. @return The children.
     */
    private List getChildren(IPropertySheetEntry entry) {

        // With categories shown, the root lists categories only when there is more than one, or
        // when the single one is not the miscellaneous category. If every entry is uncategorized,
        // the entries are listed flat instead.
        if (entry == rootEntry && isShowingCategories && 
        		(categories.length > 1 || ( categories.length == 1 && !categories[0].getCategoryName().equals(MISCELLANEOUS_CATEGORY_NAME)))) {
            return Arrays.asList( categories );
        }

        return getFilteredEntries(entry.getChildEntries());
    }

    /**
     * Return the children for a given category. Will return a list of filtered
     * properties.
     * 
     * param category The category to obtain the children of. @return The
     * children.
     */
    private List getChildren(PropertySheetCategory category) {
        return getFilteredEntries(category.getChildEntries());
    }

    /*
     * (non-Javadoc) Method declared on Viewer.
     */
    public Control getControl() {
        return mainComposite;
    }

    protected Control getTree() {
        return tree;
    }

    /*
     * Perform the creation of the SWT Label with default values.
     */
    private void createContent(Composite parent) {
        mainComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 0;
        mainComposite.setLayout(gridLayout);

        String labelText = PropertySheet.getPropertySheet().getStatusText();
        if (labelText == null) {
            labelText = ""; //$NON-NLS-1$
        }
        
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.verticalIndent = 0;
        statusLabel = new Label(mainComposite, SWT.NONE);
        statusLabel.setText(labelText);
        statusLabel.setLayoutData(gridData);
        statusLabel.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }

    /**
     * Return the children of this viewer after filtering them according to the
     * default filter settings.
     * 
     * @return List
     */
    private List<IPropertySheetEntry> getFilteredEntries(IPropertySheetEntry[] children) {
        List<IPropertySheetEntry> filtered = new ArrayList<IPropertySheetEntry>(children.length);

        for (IPropertySheetEntry child : children) {
            String[] filters = child.getFilters();
            boolean show = true;
            // An entry is hidden when any of its filters is the expert filter id. A null filter
            // array keeps the entry.
            if (filters != null) {
                for (String filter : filters) {
                    if (filter
                            .equals("org.eclipse.ui.views.properties.expert")) { //$NON-NLS-1$
                        // expert
                        // filter
                        show = false;
                        break;
                    }
                }
            }

            // if none of the filters want to hide
            // this property and it is not advanced
            if (show) {
                filtered.add(child);
            }
        }
        return filtered;
    }

    /**
     * Gets this viewer's input.
     */
    public Object getInput() {
        return input;
    }
    
    /**
     * Return the root entry for this viewer.
     */
    public IPropertySheetEntry getRootEntry() {
        return rootEntry;
    }

    /**
     * Returns the currently selected property sheet entries.
     * 
     * @return IStructuredSelection containing the property sheet entries or an
     *         EMPTY_SELECTION if no selection
     */
    public ISelection getSelection() {
        // An empty tree selection gives the shared empty selection.
        if (tree.getSelectionCount() == 0 )
            return StructuredSelection.EMPTY;

        TreeItem[] sel = tree.getSelection();
        List<Object> entries = new ArrayList<Object>(sel.length);
        for( TreeItem treeItem : sel )
        {
            Object data = treeItem.getData();
            // Only property entries are reported, so selected categories never appear in the
            // selection.
            if (data instanceof IPropertySheetEntry)
                entries.add(data);
        }
 

        return new StructuredSelection(entries);
    }

    private void handleSelect(TreeItem selection) {
        // The pending value is applied before the editor closes. A click elsewhere therefore
        // commits the edit and does not discard it.
        if (cellEditor != null) {
            applyEditorValue();
            deactivateCellEditor();
        }
        
        // trigger a selection event on the tree
        
        TreeItem[] sel =new TreeItem[]{selection};

        tree.setSelection(sel);

        // update the message and error message areas
        if (sel.length == 0) {
            setMessage(null);
            setErrorMessage(null);
        } else if (sel[0] != null && !sel[0].isDisposed())  {
            Object object = sel[0].getData();
            if (object instanceof IPropertySheetEntry) {
                IPropertySheetEntry activeEntry = (IPropertySheetEntry) object;
                setMessage(activeEntry.getDescription());                
                // The description is shown before the editor opens, so any error message from the
                // editor replaces it on the status line.
                activateCellEditor(sel[0]);
            }
        }

        // update any listeners on this viewer
        entrySelectionChanged();
    }

    /**
     * Handles tree collapse events.
     */
    private void handleTreeCollapse(TreeEvent event) {
        // apply and close any active cell editor
        if (cellEditor != null) {
            applyEditorValue();
            deactivateCellEditor();
        }
    }

    /**
     * Handles tree expand events.
     */
    private void handleTreeExpand(TreeEvent event) {
        createChildren(event.item);
    }

    /**
     * Hide the property categories.
     */
    void hideCategories() {
        this.isShowingCategories = false;
        categories = null;
        refresh();
    }

    /**
     * Listener events between the tree control and any application listeners.
     */
    private void hookControl() {
        // selection
        tree.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent evt) {
                // Default selection, from Enter or a double click, opens the editor just as a
                // mouse down does.
                handleSelect((TreeItem) evt.item);
            }
        });

        // cell editor activation via mouse down
        tree.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
            		Point pt = new Point( event.x, event.y );
                    TreeItem item = tree.getItem( pt );
                    if (item != null) {
                        handleSelect(item);
                    }
            }
        });

        // tooltip control
        final Listener labelListener = new Listener() {
            public void handleEvent(Event event) {
                Label label = (Label) event.widget;
                Shell shell = label.getShell();
                switch (event.type) {
                case SWT.MouseDown:
                    Event e = new Event();
                    // A click on the tip selects the item under it and sends a Selection event as
                    // the tree would. The case then falls through and closes the tip.
                    e.item = (TreeItem) label.getData("_TREEITEM"); //$NON-NLS-1$
                    // set the selection as if the mouse down event went
                    // through to the tree
                    tree.setSelection(new TreeItem[] { (TreeItem) e.item });
                    tree.notifyListeners(SWT.Selection, e);
                    // fall through
                case SWT.MouseExit:
                    shell.dispose();
                    break;
                }
            }
        };

        Listener treeListener = new Listener() {
            Shell tip = null;

            Label label = null;
            
            TreeItem prevItem = null;

            public void handleEvent(Event event) {
                switch (event.type) {
                case SWT.MouseMove:
                case SWT.MouseExit:
                    if (tip == null) {
                        break;
                    }
                    tip.dispose();
                    tip = null;
                    label = null;
                    prevItem = null;
                    break;
                case SWT.MouseHover:
                    // Repeated hover events over the same item keep the current tip.
                    TreeItem item = tree.getItem(new Point(event.x, event.y)); 
                    if( item == prevItem ) {
                        break;
                    } else {
                        prevItem = item;
                    }
                	
                    
                    if (item != null) {
                    	if (tip != null && !tip.isDisposed())
							tip.dispose();
	                    // The tip shell is created even when it will not be shown. It is disposed
	                    // on the next mouse move or exit.
	                    tip = new Shell(SWT.ON_TOP);
	                    tip.setLayout(new FillLayout());
	                    int columnNumber = 0;
	                    // The column is decided by comparing the mouse x with the width of column
	                    // 0.
	                    if( event.x > tree.getColumn(0).getWidth() ) {
	                    	columnNumber = 1;
	                    }
	                    label = new Label(tip, SWT.NONE);
	                    label.setForeground(tip.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                        label.setBackground(tip.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	                    label.setData("_TREEITEM", item); //$NON-NLS-1$
	                    boolean isToolTip = false;
	                    if(item.getText().length() > 0 ) { 
		                    // A label in column 0 that equals the last parent annotation name gets
		                    // a message naming _parentName. Other entries show their description,
		                    // or their text when the description is null.
		                    if( item.getText().equals(_nameOfAnn) && columnNumber == 0  ) {	// #parent & #labels
		                    	label.setText( PropertiesMessages.format("PropertySheetViewer.LabelPresentInSuper",new Object[]{item.getText( columnNumber ),_parentName })); //$NON-NLS-1$
		                    	isToolTip = true;
		                    }
		                    else if( item.getData() instanceof IPropertySheetEntry ) {		//	annotations and attributes
			                    IPropertySheetEntry entry = (IPropertySheetEntry)item.getData();
			                    String description = entry.getDescription();
					    		label.setText(description!=null? description : item.getText());
					    		isToolTip = true;
		                    }
	                    }
	                    else {
	                    	isToolTip = false;
	                    }

		                label.addListener(SWT.MouseExit, labelListener);
		                label.addListener(SWT.MouseDown, labelListener);
	                    Point size = tip.computeSize(SWT.DEFAULT,
	                            SWT.DEFAULT);
	                    Rectangle rect = item.getBounds( columnNumber );
	                    Point pt = tree.toDisplay(rect.x, rect.y);
	                    // The tip is placed one item height below the top of the hovered cell.
	                    tip.setBounds(pt.x, pt.y + tree.getItemHeight(), size.x,
	                            size.y);
	                    if( isToolTip )
	                    	tip.setVisible(true);
                    }//end item != null
                    break;
                default:
                	break;
                }
            }
        };

        tree.addListener(SWT.MouseMove, treeListener);
        tree.addListener(SWT.MouseHover, treeListener);
        tree.addListener(SWT.MouseExit, treeListener);

        // dispose cell editor
        tree.addTreeListener(new TreeListener() {
            public void treeExpanded(TreeEvent event) {
                handleTreeExpand(event);
            }

            public void treeCollapsed(TreeEvent event) { 
                handleTreeCollapse(event);
            }
        });

        tree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // time to kill cell editor via keyboard
                if (event.character == SWT.ESC) {
                    deactivateCellEditor();
                }
            }

            // Esc closes the editor on both press and release. Ctrl+Z and Ctrl+Y match only when
            // Ctrl is the sole modifier held.
            public void keyReleased(KeyEvent e) {
                if (e.character == SWT.ESC) {
                    deactivateCellEditor();
                }

                // F5 reloads the input
                else if (e.keyCode == SWT.F5) {
                    // F5 pushes the same input through setInput again, which rebuilds the tree
                    // from the root entry.
                    setInput(getInput());
                } else if (e.keyCode == SWT.ARROW_UP
                        || e.keyCode == SWT.ARROW_DOWN
                        || e.keyCode == SWT.ARROW_LEFT
                        || e.keyCode == SWT.ARROW_RIGHT) {
                    entrySelectionChanged();
                } else if (e.keyCode == 'z' && e.stateMask == SWT.CTRL ) {
                	AnnotationPropertyDriver.getInstance().getPropertySheetPage().undo();
                } else if (e.keyCode == 'y' && e.stateMask == SWT.CTRL) {
                	AnnotationPropertyDriver.getInstance().getPropertySheetPage().redo();
                }
            }
        });
    }

    /**
     * Implements the basic viewer refresh behaviour.
     */
    public void refresh() {
        // just to be safe
        if (rootEntry != null) {
            updateChildrenOf(rootEntry, tree);
        }
    }

    public void expandTree( Tree _tree , final boolean expandChildren ) {
        int itemCount = _tree.getItemCount();
        for(int i=0;i<itemCount;i++) {
            if( expandChildren ) {
                expandAll( _tree.getItem( i ) );
            }
            else {
                // setExpanded does not send an Expand event, so the children have to be created
                // directly. Without that, only the placeholder would show.
                _tree.getItem(i).setExpanded(true);
                createChildren( _tree.getItem(i));
            }
        }

    } // end expandTree

    public void expandAll( TreeItem treeItem ) {
        // The child count is read after createChildren, so the recursion reaches the real children
        // and not the placeholder. The children exist before the expand, as in expandTreeNode.
        createChildren( treeItem );
        treeItem.setExpanded( true );

        int itemCount = treeItem.getItemCount();
        for(int i=0; i<itemCount; i++) {
            expandAll( treeItem.getItem( i ) );
        }
    } // end expandAll
      
	/**
	 * Remove the cell editor activation listener.
	 */
	void removeActivationListener(ICellEditorActivationListener listener) {
		activationListeners.remove(listener);
	}

    private void removeItem(TreeItem item) {
        Object data = item.getData();
        if (data instanceof IPropertySheetEntry) {
            ((IPropertySheetEntry) data)
                    .removePropertySheetEntryListener(entryListener);
        }
        // The entry listener is removed before disposal, so later entry changes no longer look up
        // this item.
        item.setData(null);
        item.dispose();
    }

    /**
     * Clears the current value of each selected attribute.
     */
    public void resetProperties() {
        IStructuredSelection ss = (IStructuredSelection) getSelection();
        
        for ( Iterator itr = ss.iterator(); itr.hasNext(); ) {
            
            IPropertySheetEntry iPropSheetEntry = (IPropertySheetEntry)itr.next();
            PropertySheetEntry propSheetEntry = (PropertySheetEntry)iPropSheetEntry;
            IPropertyDescriptor descriptor = propSheetEntry.getDescriptor();
            Object metadata = descriptor.getId();
            // Only entries whose descriptor id is AttributeMetadata are cleared. Each selected
            // element is cast to PropertySheetEntry.
            if(metadata != null && (metadata instanceof AttributeMetadata)){
                AttributeMetadata attribute = (AttributeMetadata)metadata;
                attribute.setCurrentValue(null);
            }
        } // end for each selected property
    }

    /**
     * Sets or clears the error message.
     */
    protected void setErrorMessage(String errorMessage) {
    	if (statusLineManager != null) {
    		statusLineManager.setErrorMessage(errorMessage);
    	}
    }

    /**
     * Sets this viewer's input.
     * 
     * @param newInput
     *            Object[] containing the elements to show, or <code>null</code>.
     */
    public void setInput(Object newInput) {
    	// The open editor is closed first, because its item may be disposed by the rebuild below.
    	// A null input becomes an empty array, and any other input must be an Object[].
    	deactivateCellEditor();
        input = (Object[]) newInput;
        if (input == null)
            input = new Object[0];
        if (rootEntry != null) {
            rootEntry.setValues(input);
            updateChildrenOf(rootEntry, tree);
        }
    }
    
    /**
     * Sets or clears the info message.
     */
    private void setMessage(String newMessage) {
    	if (statusLineManager != null) {
    		statusLineManager.setMessage(newMessage);
    	}
    }

    /**
     * Sets the root entry for this viewer.
     */
    public void setRootEntry(IPropertySheetEntry root) {
        if (rootEntry != null)
            rootEntry.removePropertySheetEntryListener(entryListener);

        rootEntry = root;
        // createChildren(tree) reads the tree's own data as the root entry, so the tree's data
        // must track rootEntry. root must not be null, since it is dereferenced below.
        tree.setData( rootEntry );
        rootEntry.addPropertySheetEntryListener(entryListener);
        setInput(input);
    }

    /**
     * Sets the status line manager to receive status updates. This is the
     * <code>IStatusLineManager</code> for this part.
     */
    public void setStatusLineManager(IStatusLineManager statusLineManager) {
    	this.statusLineManager = statusLineManager;
    }

    /**
     * Show the property categories.
     */
    void showCategories() {
        isShowingCategories = true;
        refresh();
    }

    /**
     * Update the categories.
     */
    private void updateCategories() {
        // make sure the categories are initialized
        if (categories == null)
            categories = new PropertySheetCategory[0];

        // if there are no children all categories disposed
        List<IPropertySheetEntry> childEntries = getFilteredEntries(rootEntry.getChildEntries());
        if (childEntries.size() == 0) {
            categories = new PropertySheetCategory[0];
            return;
        }

        // create a map of the existing categories
        Map<String, PropertySheetCategory> categoryCache = new HashMap<String, PropertySheetCategory>(
                categories.length * 2 + 1);
        // Existing category objects are reused and emptied, not recreated. Tree items that already
        // show a category then still match it by identity in updateChildrenOf.
        for (PropertySheetCategory category : categories) {
            category.removeAllEntries();
            categoryCache.put(category.getCategoryName(), category);
        }

        // everything but the remaining categories are included in the update
        List<PropertySheetCategory> categoriesToRemove = new ArrayList<PropertySheetCategory>(Arrays.asList(categories));

        // put all of the unsorted entries into their categories
        PropertySheetCategory misc = categoryCache.get(MISCELLANEOUS_CATEGORY_NAME);
        // The miscellaneous category collects entries with no category name. It is kept only if at
        // least one such entry exists.
        if (misc == null)
            misc = new PropertySheetCategory(MISCELLANEOUS_CATEGORY_NAME);

        // there will be a misc category only if there is a misc entry
        boolean addMisc = false;
        for( final IPropertySheetEntry childEntry : childEntries ) {
            String categoryName = childEntry.getCategory();
            if (categoryName == null) {
                misc.addEntry(childEntry);
                addMisc = true;
                categoriesToRemove.remove(misc);
                continue;
            }

            // put the property in a category, creating it if required
            PropertySheetCategory category = categoryCache.get(categoryName);
            if (category == null) {
                category = new PropertySheetCategory(categoryName);
                categoryCache.put(categoryName, category);
            } else {
                categoriesToRemove.remove(category);
            }
            category.addEntry(childEntry);
        }
        if (addMisc) {
            categoryCache.put(MISCELLANEOUS_CATEGORY_NAME, misc);
        }
        // remove the unused categories
        List<PropertySheetCategory> list = new ArrayList<PropertySheetCategory>(categoryCache.values());
        // Categories from the previous pass that received no entry in this pass are dropped.
        for (PropertySheetCategory category : categoriesToRemove) {
            list.remove(category);
        }

        // sort them
        Collections.sort(list, new Comparator() {
        	// Categories sort by name using collation for the default locale.
        	Collator coll = Collator.getInstance(Locale
					.getDefault());

        	public int compare(Object a, Object b) {
                PropertySheetCategory c1 = (PropertySheetCategory) a;
                String dname1 = c1.getCategoryName();
                PropertySheetCategory c2 = (PropertySheetCategory) b;
                String dname2 = c2.getCategoryName();
                return coll.compare(dname1,dname2);
            }
          
        });
        categories = list
                .toArray(new PropertySheetCategory[list.size()]);
    }

    /**
     * Update the item corresponding to the given category in the tree.
     */
    private void updateCategory(PropertySheetCategory category, TreeItem item) {
        item.setData(category);
        item.setText(0, category.getCategoryName());
        item.setText(1, ""); //$NON-NLS-1$
        if (category.getAutoExpand()) {
            createChildren(item);
            item.setExpanded(true);
            category.setAutoExpand(false);
        } else
            updatePlus(category, item);
    }

    /**
     * Update the children of the given item in the tree.
     * @param widget 
     */
    private void updateChildrenOf(Object itemData, Widget widget) {
        IPropertySheetEntry node = null;
        PropertySheetCategory category = null;
        if (itemData instanceof IPropertySheetEntry)
            node = (IPropertySheetEntry) itemData;
        else
            category = (PropertySheetCategory) itemData;

        TreeItem[] childItems;
        TreeItem item = null;
        if (itemData == rootEntry) {
            childItems = tree.getItems();
        } else {
            item = (TreeItem) widget;
            childItems = item.getItems();
        }

        // a collapsed item only keeps a placeholder child
        if (item != null && !item.getExpanded()) {
            for( TreeItem childItem : childItems ) {
                if( childItem.getData() != null ) {
                    removeItem( childItem );
                }
            }
            // A collapsed item keeps at most one child with null data, so that the expand sign
            // still shows. A new one is added only if the node can have children and the lone
            // child is not already that placeholder.
            if( (category != null || node.hasChildEntries())
                && (childItems.length != 1 || childItems[0].getData() != null) ) {
                // create a 'dummy' item to get the plus.
                new TreeItem( item, SWT.NONE );
            }
            return;
        }

        // Categories must be rebuilt before getChildren below, because at the root getChildren
        // returns the categories array.
        if (itemData == rootEntry && isShowingCategories) {
            updateCategories();
        }

        // get new children list
        List children = getChildren(itemData);

        // check for the existance of each child
        // this will catch the change in managed values
        Set<Object> set = new HashSet<Object>(childItems.length * 2 + 1);
        for( TreeItem childItem : childItems )
        {
            Object data = childItem.getData();
            if (data != null) {
                int ix = children.indexOf(data);
                if (ix < 0) 
                	removeItem(childItem);                  
                else
                	set.add(data);    

            } else if (data == null) {
                childItem.dispose();
            }
        }

        // now create the missing children
        int oldCnt = -1;
        if (widget == tree)
            oldCnt = tree.getItemCount();
        int newSize = children.size();
        for (int i = 0; i < newSize; i++) {
            Object el = children.get(i);
            if (!set.contains(el))
                createItem(el, widget, i);
        }
        if (widget == tree && oldCnt == 0 && tree.getItemCount() == 1) {
            // Redraw the tree if we create the first item
            // to pack it correctly in case the root element has children.
            tree.setRedraw(false);
            tree.setRedraw(true);
        }

        if (node == rootEntry)
            childItems = tree.getItems();
        else
            childItems = item.getItems();

        // update the visible ones again
        for (int i = 0; i < newSize; i++) {
            // This relies on the child items now being in the same order as children. Surviving
            // items keep their places, and missing ones were inserted at their list index.
            Object el = children.get(i);
            if (el instanceof IPropertySheetEntry) {
                updateEntry((IPropertySheetEntry) el, childItems[i]);
            } else {
                updateCategory((PropertySheetCategory) el, childItems[i]);
                // recurse
                updateChildrenOf(el, childItems[i]);
            }
        }

        entrySelectionChanged();
    }

    /**
     * Update the item corresponding to the given node in the tree.
     */
    private void updateEntry(IPropertySheetEntry node, TreeItem item) {
        item.setData(node);
        item.setText(0, node.getDisplayName());
        item.setText(1, node.getValueAsString());

        updatePlus(node, item);
    }

    /**
     * Update the item to have a plus depending on if there is children.
     */
    private void updatePlus(Object node, TreeItem item) {
            // This reads _nameOfAnn and _isParentAnnotation, which adjustFont leaves behind.
            // createItem runs adjustFont before updateEntry, so for a new item these hold the
            // values from that item's own entry.
            try {

                if (item.getItemCount() != 0 && item.getText().equals(_nameOfAnn)
                        && _isParentAnnotation) {
                	// The icon is read from the org.eclipse.ui bundle under icons/full. A failure
                	// while loading it is logged, and the plus handling below still runs.
                	if (parentImage == null) {
                		ImageDescriptor  id = getImageDescriptor("elcl16/view_menu.png");
                		parentImage = id.createImage();
                	}
                    item.setImage(parentImage);
                }
            } catch (Exception e) {
                LoggingService.logException( PropeditorPlugin.getDefault() , e );
            }

        IPropertySheetEntry entry = null;
        PropertySheetCategory category = null;
        if (node instanceof IPropertySheetEntry) {
            entry = (IPropertySheetEntry) node;
        } else {
            category = (PropertySheetCategory) node;
        }

        // Any child counts as a plus, placeholder or real. A needed plus is supplied by one
        // placeholder, and an unneeded one is removed together with all children.
        boolean hasPlus = item.getItemCount() > 0;
        boolean needsPlus = (category != null) || (entry.hasChildEntries());

        boolean removeAll = false;
        boolean addDummy = false;
        if (hasPlus != needsPlus) {
            if (needsPlus)
                addDummy = true;
            else
                removeAll = true;
        }

        if (removeAll) {// collapse
            TreeItem[] items = item.getItems();
            for( TreeItem treeItem : items ) {
            	removeItem( treeItem);
            } 

        }
        if (addDummy) {
            // create a 'dummy' item, so that the '+' shows for collapsed nodes
            new TreeItem(item, SWT.NONE);
        }

   
    }

    public void setSelection(ISelection selection, boolean reveal) {
    	PropertySheetEntry entry = (PropertySheetEntry)((StructuredSelection)selection).getFirstElement();
        ArrayList<LevelElement> le = getTreeSelectionState();
    	// The entry is located by following the tree's current selection path under the given
    	// entry's root. The tree item selected is then the first one, in depth-first order, with
    	// that display name. With no selection, or no entry on that path, nothing is selected.
    	if (le == null)
    		return;
    	PropertySheetEntry ourEntry = getPropertySheetEntry(entry.getRoot().getChildEntries(),le);
        TreeItem item = ourEntry == null ? null : findTreeItem( tree, ourEntry.getDisplayName() );
        if(item != null){	
        	tree.setSelection(new TreeItem[]{item});
        }
   }
    
    private PropertySheetEntry getPropertySheetEntry(IPropertySheetEntry[] currEntry, ArrayList<LevelElement> levelElement) {
    	int i=0;
    	int level = levelElement.size();
    	PropertySheetEntry childEntry = null;
		while( level > 0 ){
			LevelElement le = levelElement.get(level -1);
        	i++;
        	String name = le.getName();
            int relativeNumber = le.getRelativeNumber();
            childEntry = getPropertySheetEntry( (childEntry == null ? currEntry : childEntry.getChildEntries()),
            									name,
            									relativeNumber,
            									i);
          	level--;
        }
        // The result is the last child of the entry matched by the path, or null when the path
        // matches no entry or one without children.
        if (childEntry == null || childEntry.getChildEntries().length == 0)
        	return null;
        return (PropertySheetEntry)childEntry.getChildEntries()[childEntry.getChildEntries().length -1 ];    	
    }
    
    private PropertySheetEntry getPropertySheetEntry(IPropertySheetEntry[] currEntry, String name, int relativeNumber , int depth) {
    	PropertySheetEntry childEntry = null;
    	int count = 0;
    	// Entries with the wanted name are counted at this level only. Entries that do not match
    	// are searched recursively, and their count starts again at zero.
    	for( IPropertySheetEntry iPropSheetEntry : currEntry )
        {
            if( ((PropertySheetEntry)iPropSheetEntry).getDisplayName().equals( name ) ) {	
            		count++;
            		if(count == relativeNumber){
	            		return (PropertySheetEntry)iPropSheetEntry;	            		
            		}	
            }
            else {
            	childEntry = getPropertySheetEntry(((PropertySheetEntry)iPropSheetEntry).getChildEntries(),
					name,
					relativeNumber,
					depth);
            	if(childEntry != null )
            		return childEntry;
            }
        }
    	return null; 
     }
    
   /**
    * Every project member whose derived path names an existing compilation unit is opened. The
    * first type of each one is opened in a Java editor. Java model and editor failures are logged,
    * not thrown.
    */
   private void openInEditor(String qualifiedPath){
        try {
        		IWorkspace myWorkspace= ResourcesPlugin.getWorkspace();
            	IWorkspaceRoot rootWorkSpace = myWorkspace.getRoot();
            	IProject[]  projects= rootWorkSpace.getProjects();
            	String memberPath;
            	String relativePath;
        		for(IProject project : projects){
        			IResource[] members = project.members();
        			for(IResource member : members){
        				// Builds a project-relative path by appending qualifiedPath to the
        				// member's path in its project, wherever the project lies. Example:
        				// "src" plus "/a/B.java" gives "src/a/B.java".
        				memberPath = member.getProjectRelativePath().toOSString();
        				relativePath = memberPath + qualifiedPath;
        				IFile file = project.getFile(relativePath);		
        				ICompilationUnit compilationUnit = JavaCore.createCompilationUnitFrom(file);
        				if(compilationUnit.exists()){
        					try {
								compilationUnit.open(null);
	        					IType[] types = compilationUnit.getAllTypes();
	        					// getAllTypes lists top-level types first, so index 0 is the first
	        					// top-level type of the unit.
	        					JavaUI.openInEditor(types[0]);
							} catch (JavaModelException e) {
								LoggingService.logException( PropeditorPlugin.getDefault() , e );
							} catch (PartInitException e) {
								LoggingService.logException( PropeditorPlugin.getDefault() , e );
							}
        				}
        			}
        		}
			} catch (CoreException e2) {
				LoggingService.logException( PropeditorPlugin.getDefault() , e2 );
			}
			
    }    
    
    private ImageDescriptor getImageDescriptor(String relativePath) {
        String iconPath = "icons/full/"; //$NON-NLS-1$
        Bundle bundle = Platform.getBundle("org.eclipse.ui"); //$NON-NLS-1$
        String path = iconPath + relativePath;
        URL url = bundle.getEntry(path);
        return ImageDescriptor.createFromURL(url);
    }
    
	public void setStatusText(String text) {
		// The label may already be disposed with the view, so it is checked first.
		if (statusLabel != null && !statusLabel.isDisposed()) {
			statusLabel.setText(text);
		}		
	}
	
	public String getStatusText() {
		if (statusLabel != null && !statusLabel.isDisposed()) {
			return statusLabel.getText();
		}
		return ""; //$NON-NLS-1$
	}
	
	public void disposeColors() {
		if(LIGHT_GRAY != null)
            LIGHT_GRAY.dispose();
        if(DARK_GRAY != null)
            DARK_GRAY.dispose();
        if(parentImage != null)
            parentImage.dispose();
	}
	
}
